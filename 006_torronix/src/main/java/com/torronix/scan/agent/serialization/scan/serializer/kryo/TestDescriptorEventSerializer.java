/*
 * Serializes a TestStarted_1_0 as a header byte followed by task, id, parent, name and className
 * where flagged, with the suite flag carried in bit 5 only. writeFields and readFields take an
 * external string table so the two strings can share entries with other records. readEvent and
 * writeEvent start a new table per event. Because payload fields are untagged, both sides must
 * test bits 0 to 4 in the same order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TestStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestDescriptorEventSerializer extends BaseEventSerializer {

    public TestStarted_1_0 readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(TestStarted_1_0 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * name and className are gated by different checks, isNonEmpty and isNotNull. The reader's
     * defaults differ to match: "" for name, null for className.
     */
    public static void writeFields(TestStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The suite flag lives only in the header; the other bits flag the fields written after it.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.task),
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.parent),
            SerializationHelper.isNonEmpty(event.name),
            SerializationHelper.isNotNull(event.className),
            SerializationHelper.isTrue(event.suite)
        ), out);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear((short) header, 2)) {
            // parent is a boxed Long written with writeLong and read back with readLong, unlike
            // the thread fields elsewhere that use the Value variants.
            SerializationHelper.writeLong(event.parent, out);
        }
        if (BitPacker.isBitClear((short) header, 3)) {
            SerializationHelper.writeString(event.name, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 4)) {
            SerializationHelper.writeString(event.className, out, visitedStrings);
        }
    }

    public static TestStarted_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = DeserializationHelper.readByte(in);

        long task = BitPacker.isBitClear((short) header, 0) ? DeserializationHelper.readLong(in) : 0;
        long id = BitPacker.isBitClear((short) header, 1) ? DeserializationHelper.readLong(in) : 0;
        // Absent parent and className come back as null, absent name as "", and absent task or id
        // as 0. For example, a header that calls only for name leads to one string read.
        Long parent = BitPacker.isBitClear((short) header, 2) ? DeserializationHelper.readLong(in) : null;
        String name = BitPacker.isBitClear((short) header, 3) ? DeserializationHelper.readString(in, visitedStrings) : "";
        String className = BitPacker.isBitClear((short) header, 4) ? DeserializationHelper.readString(in, visitedStrings) : null;
        boolean suite = BitPacker.isBitClear((short) header, 5);

        return new TestStarted_1_0(task, id, parent, name, className, suite);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((TestStarted_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
