/*
 * Encodes a test-attempt record of five numbers behind a header byte: two longs (id and target id)
 * and three ints (run, attempt and shard). Each field's bit is clear only when its value is
 * non-zero, and omitted fields read back as zero, so every value round-trips. Writing and reading
 * both walk bits 0 to 4 in the same order, which keeps the stream aligned. A new field needs a new
 * bit and the same position on both sides.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.test.TestAttemptEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.packBits;

public class TestAttemptSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        // Throws ClassCastException for anything other than a TestAttemptEvent.
        writeEvent((TestAttemptEvent) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public TestAttemptEvent readEvent(ScanInput kin) {
        return readEventWithStrings(kin, new ArrayList<String>());
    }

    public void writeEvent(TestAttemptEvent value, ScanOutput kout) {
        writeEventWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeEventWithStrings(TestAttemptEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // Example: id 5, targetId 9, run 0, attempt 1 and shard 0 set bits 2 and 4, giving header
        // 4+16 = 20. Then long 5, long 9 and int 1 follow.
        byte header = SerializationHelper.writeByte(packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonZero(event.targetId),
            SerializationHelper.isNonZero(event.run),
            SerializationHelper.isNonZero(event.attempt),
            SerializationHelper.isNonZero(event.shard)
        ), out);

        if (isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.targetId, out);
        }
        if (isBitClear(header, 2)) {
            SerializationHelper.writeInt(event.run, out);
        }
        if (isBitClear(header, 3)) {
            SerializationHelper.writeInt(event.attempt, out);
        }
        if (isBitClear(header, 4)) {
            SerializationHelper.writeInt(event.shard, out);
        }
    }

    public static TestAttemptEvent readEventWithStrings(ScanInput in, List<String> visitedStrings) {

        byte header = ValueReader.readByte(in);

        // Each field is read only when its bit is clear, in write order. Reading a field whose bit
        // is set would consume the next field's bytes.
        long id = isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        long targetId = isBitClear(header, 1) ? ValueReader.readLong(in) : 0L;
        int run = isBitClear(header, 2) ? ValueReader.readInt(in) : 0;
        int attempt = isBitClear(header, 3) ? ValueReader.readInt(in) : 0;
        int shard = isBitClear(header, 4) ? ValueReader.readInt(in) : 0;

        return new TestAttemptEvent(id, targetId, run, attempt, shard);
    }

}
