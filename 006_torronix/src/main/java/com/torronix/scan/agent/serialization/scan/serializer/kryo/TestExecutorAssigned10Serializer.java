/*
 * Encodes a TestExecutorAssigned_1_0 event as a header byte, then the task and executor ids and up
 * to three strings that are present, and decodes it in the same order. The remote flag is carried
 * only by header bit 5. One string table per call is shared by name, hostname and poolId, so the
 * reader must read them in the order the writer wrote them.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.test.TestExecutorAssigned_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TestExecutorAssigned_1_0: a header with one bit per field in field order (set when the field is
 * 0, null or false and not written), then the fields written.
 */
public class TestExecutorAssigned10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TestExecutorAssigned_1_0 event = (TestExecutorAssigned_1_0) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // Strings are tested for null only, so an empty string is still written and comes back
        // empty, while null comes back null.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.task),
            SerializationHelper.isNonZero(event.id),
            !SerializationHelper.isNull(event.name),
            !SerializationHelper.isNull(event.hostname),
            !SerializationHelper.isNull(event.poolId),
            event.remote
        ), out);
        // Example: task 2, id 0, name e1, no hostname or poolId and remote true write the header,
        // long 2 and the string e1; the reader returns id 0 and remote true.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeString(event.name, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeString(event.hostname, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeString(event.poolId, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readHeader(in);
        long task = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        long id = BitPacker.isBitClear(header, 1) ? ValueReader.readLong(in) : 0L;
        String name = BitPacker.isBitClear(header, 2) ? ValueReader.readString(in, visitedStrings) : null;
        String hostname = BitPacker.isBitClear(header, 3) ? ValueReader.readString(in, visitedStrings) : null;
        String poolId = BitPacker.isBitClear(header, 4) ? ValueReader.readString(in, visitedStrings) : null;
        // remote is taken from bit 5 alone, so no bytes are read for it.
        return new TestExecutorAssigned_1_0(task, id, name, hostname, poolId, BitPacker.isBitClear(header, 5));
    }
}
