/*
 * Converts a BuildFinished_1_1 event, whose only field is a nullable failure id, to and from a
 * one-byte header that may be followed by a long. Only bit 0 of the header is used. The reader
 * takes the long only when that bit is clear, mirroring the writer.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildFinished_1_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailureIdSerializer extends BaseEventSerializer {
    public BuildFinished_1_1 deserialize(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void serialize(BuildFinished_1_1 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(BuildFinished_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // A single null check fills bit 0; the remaining bits of the byte carry nothing.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNotNull(event.failureId)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.failureId, out);
        }
    }

    public static BuildFinished_1_1 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        Long failureId;
        if (BitPacker.isBitClear(header, 0)) {
            failureId = ValueReader.readLong(in);
        } else {
            // A set bit 0 yields a null failureId, and no bytes beyond the header are read.
            failureId = null;
        }
        return new BuildFinished_1_1(failureId);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        serialize((BuildFinished_1_1) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return deserialize(kin);
    }
}
