/*
 * Encodes a TestFinished_1_1 as a header byte with task, id and failureId following as needed,
 * while failed and skipped are held only in header bits 2 and 3. readEvent and writeEvent each
 * create a string table. write and read cast the untyped value to TestFinished_1_1 and delegate,
 * so any other type raises ClassCastException.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TestFinished_1_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskResultEventSerializer extends BaseEventSerializer {

    public TestFinished_1_1 readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(TestFinished_1_1 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * No string field exists, so visitedStrings is passed through unchanged.
     */
    public static void writeFields(TestFinished_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The boolean fields live only in the header; the other bits flag the fields written after it.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.task),
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isTrue(event.failed),
            SerializationHelper.isTrue(event.skipped),
            SerializationHelper.isNotNull(event.failureId)
        ), out);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeLong(event.id, out);
        }
        // failureId is written with writeLong and read with readLong. Bit 4 is tested on both
        // sides after bits 0 and 1, so the value lands after task and id.
        if (BitPacker.isBitClear((short) header, 4)) {
            SerializationHelper.writeLong(event.failureId, out);
        }
    }

    public static TestFinished_1_1 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = DeserializationHelper.readByte(in);

        // Absent task and id read as 0; bits 2 and 3 give failed and skipped without consuming any
        // bytes.
        long task = BitPacker.isBitClear((short) header, 0) ? DeserializationHelper.readLong(in) : 0;
        long id = BitPacker.isBitClear((short) header, 1) ? DeserializationHelper.readLong(in) : 0;
        boolean failed = BitPacker.isBitClear((short) header, 2);
        boolean skipped = BitPacker.isBitClear((short) header, 3);
        // An absent failureId reads back as null rather than 0.
        Long failureId = BitPacker.isBitClear((short) header, 4) ? DeserializationHelper.readLong(in) : null;

        return new TestFinished_1_1(task, id, failed, skipped, failureId);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((TestFinished_1_1) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
