/*
 * Converts a BuildFinished_1_0 event to and from a one-byte header that may be followed by an
 * exception tree. When bit 0 is clear, the tree is handed to ExceptionListSerializer together with
 * this call's string table. The reader uses the same bit test, so both sides agree on whether the
 * tree bytes are present. serialize and deserialize create a new, empty table for each event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildFinished_1_0;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailureOnlySerializer extends BaseEventSerializer {
    public BuildFinished_1_0 deserialize(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void serialize(BuildFinished_1_0 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(BuildFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNotNull(event.failure)
        ), out);
        // Bit 0 is derived from a null check on failure, so the nested list writer is reached only
        // according to that header bit.
        if (BitPacker.isBitClear(header, 0)) {
            ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
        }
    }

    public static BuildFinished_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        ExceptionTree_1_0 failure;
        if (BitPacker.isBitClear(header, 0)) {
            failure = ExceptionListSerializer.readExceptionList(in, visitedStrings);
        } else {
            // When bit 0 is set, failure is null and the stream position stays just after the
            // header.
            failure = null;
        }
        return new BuildFinished_1_0(failure);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        serialize((BuildFinished_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return deserialize(kin);
    }
}
