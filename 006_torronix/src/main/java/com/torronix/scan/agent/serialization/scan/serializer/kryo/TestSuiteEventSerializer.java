/*
 * Encodes a test-started record behind a header byte of five bits: two long ids, an optional
 * parent id, a name string and a suite flag. Zero ids and an empty name are omitted and read back
 * as 0 and "". The parent id is omitted only when null and reads back as null, so a parent of 0 is
 * kept. The suite flag has no payload and is decoded from its bit alone.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.test.BzlTestStarted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.packBits;

public class TestSuiteEventSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((BzlTestStarted) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public BzlTestStarted readEvent(ScanInput kin) {
        return readEventWithStrings(kin, new ArrayList<String>());
    }

    public void writeEvent(BzlTestStarted value, ScanOutput kout) {
        writeEventWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeEventWithStrings(BzlTestStarted event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // Example: id 3, testTargetAttemptId 8, no parent, name "t" and not a suite set bits 2 and
        // 4, giving header 4+16 = 20. Then long 3, long 8 and the string follow.
        byte header = SerializationHelper.writeByte(packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonZero(event.testTargetAttemptId),
            SerializationHelper.isNotNull(event.parentId),
            SerializationHelper.isNonEmpty(event.name),
            SerializationHelper.isTrue(event.isSuite)
        ), out);

        if (isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.testTargetAttemptId, out);
        }
        if (isBitClear(header, 2)) {
            // longValue runs only when bit 2 is clear, which isNotNull ties to a non-null
            // parentId.
            SerializationHelper.writeLong(event.parentId.longValue(), out);
        }
        if (isBitClear(header, 3)) {
            SerializationHelper.writeString(event.name, out, visitedStrings);
        }
    }

    public static BzlTestStarted readEventWithStrings(ScanInput in, List<String> visitedStrings) {

        byte header = ValueReader.readByte(in);
        long id = isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        long testTargetAttemptId = isBitClear(header, 1) ? ValueReader.readLong(in) : 0L;
        // The conditional boxes the read long into a Long, so a missing parent stays null rather
        // than becoming 0.
        Long parentId = isBitClear(header, 2) ? ValueReader.readLong(in) : null;
        String name = isBitClear(header, 3) ? ValueReader.readString(in, visitedStrings) : "";
        // isSuite is true exactly when its bit was packed as included.
        boolean isSuite = isBitClear(header, 4);

        return new BzlTestStarted(id, testTargetAttemptId, parentId, name, isSuite);
    }

}
