/*
 * Encodes a TestOutput_1_0 as a header byte, then task, owner and message as needed, with stdErr
 * carried only by header bit 3. writeEvent and readEvent give each event its own string table.
 * write and read adapt them to the BaseEventSerializer contract. Reader and writer walk bits 0 to
 * 2 in the same order, since payload fields carry no tags.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TestOutput_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutputEventSerializer extends BaseEventSerializer {

    /**
     * A fresh string table per event means a repeated message is shared only within one
     * TestOutput_1_0.
     */
    public TestOutput_1_0 readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * Pairs with readEvent: the new HashMap here matches the new list there, so string indexes
     * start from the same point on both sides.
     */
    public void writeEvent(TestOutput_1_0 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(TestOutput_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The stdErr flag lives only in the header; the other bits flag the fields written after it.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.task),
            SerializationHelper.isNonZero(event.owner),
            SerializationHelper.isNonEmpty(event.message),
            SerializationHelper.isTrue(event.stdErr)
        ), out);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeLong(event.owner, out);
        }
        if (BitPacker.isBitClear((short) header, 2)) {
            SerializationHelper.writeString(event.message, out, visitedStrings);
        }
    }

    public static TestOutput_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = DeserializationHelper.readByte(in);

        // A skipped task or owner reads back as 0 and a skipped message as "". For example, a
        // header that calls only for message leads to a single string read after the header byte.
        long task = BitPacker.isBitClear((short) header, 0) ? DeserializationHelper.readLong(in) : 0;
        long owner = BitPacker.isBitClear((short) header, 1) ? DeserializationHelper.readLong(in) : 0;
        String message = BitPacker.isBitClear((short) header, 2) ? DeserializationHelper.readString(in, visitedStrings) : "";
        // stdErr has no payload; its value is the result of the bit test alone.
        boolean stdErr = BitPacker.isBitClear((short) header, 3);

        return new TestOutput_1_0(task, owner, message, stdErr);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((TestOutput_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
