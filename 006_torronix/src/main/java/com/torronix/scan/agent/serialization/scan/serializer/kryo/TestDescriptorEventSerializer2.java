/*
 * Encodes a TestStarted_1_3 event as a 16-bit header followed by the fields whose bits are clear,
 * and decodes it in the same field order. The static writeFields and readFields take the string
 * table from the caller, so the event can be written inside a larger record that shares one table,
 * while readEvent and writeEvent start a fresh table for a standalone event. Eleven flags, bits 0
 * to 10, do not fit in a byte, hence writeShort and readShort.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TestStarted_1_3;
import com.torronix.scan.eventmodel.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.testdistribution.ExecutorRestriction_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TestDescriptorEventSerializer's layout with a short header, whose bits 6 to 10 flag the test
 * count, display name, executor restriction, executor and assignment reason written after the
 * first five fields.
 */
public class TestDescriptorEventSerializer2 extends BaseEventSerializer {

    /**
     * Starts an empty list, so it pairs with bytes from writeEvent, which also starts from an
     * empty table.
     */
    public TestStarted_1_3 readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(TestStarted_1_3 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * The order of the ifs below is the wire order and must match the reads in readFields; moving
     * one shifts every later field.
     */
    public static void writeFields(TestStarted_1_3 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The suite flag lives only in the header; the other bits flag the fields written after it.
        short header = SerializationHelper.writeShort(BitPacker.packBits(
            SerializationHelper.isNonZero(event.task),
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.parent),
            SerializationHelper.isNonEmpty(event.name),
            SerializationHelper.isNotNull(event.className),
            SerializationHelper.isTrue(event.suite),
            SerializationHelper.isNotNull(event.testCount),
            SerializationHelper.isNotNull(event.displayName),
            SerializationHelper.isNotNull(event.executorRestriction),
            SerializationHelper.isNotNull(event.executor),
            SerializationHelper.isNotNull(event.executorAssignmentReason)
        ), out);

        // Example: task 3, id 9, no parent, name A, no className, testCount 4 and the later fields
        // null write the header, long 3, long 9, the string A and int 4, nothing else.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeLong(event.parent, out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeString(event.name, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeString(event.className, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 6)) {
            SerializationHelper.writeInt(event.testCount, out);
        }
        if (BitPacker.isBitClear(header, 7)) {
            SerializationHelper.writeString(event.displayName, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 8)) {
            SerializationHelper.writeEnum(event.executorRestriction, out);
        }
        if (BitPacker.isBitClear(header, 9)) {
            SerializationHelper.writeLong(event.executor, out);
        }
        if (BitPacker.isBitClear(header, 10)) {
            SerializationHelper.writeEnum(event.executorAssignmentReason, out);
        }
    }

    public static TestStarted_1_3 readFields(ScanInput in, List<String> visitedStrings) {
        short header = DeserializationHelper.readShort(in);

        // Absent task and id come back as 0, while absent boxed fields such as parent, testCount
        // and executor come back as null.
        long task = BitPacker.isBitClear(header, 0) ? DeserializationHelper.readLong(in) : 0;
        long id = BitPacker.isBitClear(header, 1) ? DeserializationHelper.readLong(in) : 0;
        Long parent = BitPacker.isBitClear(header, 2) ? DeserializationHelper.readLong(in) : null;
        // An absent name decodes as an empty string, not null, since the writer skips it whenever
        // isNonEmpty is false.
        String name = BitPacker.isBitClear(header, 3) ? DeserializationHelper.readString(in, visitedStrings) : "";
        String className = BitPacker.isBitClear(header, 4) ? DeserializationHelper.readString(in, visitedStrings) : null;
        // Reads no bytes; a clear bit means true.
        boolean suite = BitPacker.isBitClear(header, 5);
        Integer testCount = BitPacker.isBitClear(header, 6) ? DeserializationHelper.readInt(in) : null;
        String displayName = BitPacker.isBitClear(header, 7) ? DeserializationHelper.readString(in, visitedStrings) : null;
        ExecutorRestriction_1 executorRestriction = BitPacker.isBitClear(header, 8) ? DeserializationHelper.readEnum(ExecutorRestriction_1.values(), in) : null;
        Long executor = BitPacker.isBitClear(header, 9) ? DeserializationHelper.readLong(in) : null;
        TestExecutorAssignmentReason_1 reason = BitPacker.isBitClear(header, 10) ? DeserializationHelper.readEnum(TestExecutorAssignmentReason_1.values(), in) : null;

        // The constructor's argument order is the same field order the header bits follow.
        return new TestStarted_1_3(task, id, parent, name, className, suite, testCount, displayName, executorRestriction, executor, reason);
    }

    /**
     * Casts without a check, so a value of another type fails with ClassCastException before any
     * byte is written.
     */
    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((TestStarted_1_3) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
