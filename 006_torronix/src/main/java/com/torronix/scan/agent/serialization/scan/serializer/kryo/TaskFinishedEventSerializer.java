/*
 * Serializes a TaskFinishedEvent2 as a header byte, optional task and id longs, and an optional
 * failure tree, with failed and skipped kept only as header bits. ExceptionListSerializer writes
 * the failure with the same string table, so strings inside it join the event's table. readEvent
 * and writeEvent give each event its own table, while the static methods let a caller share one.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.model.event.TaskFinishedEvent2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFinishedEventSerializer extends BaseEventSerializer {

    public TaskFinishedEvent2 readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(TaskFinishedEvent2 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(TaskFinishedEvent2 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The boolean fields live only in the header; the other bits flag the fields written after it.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.task),
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isTrue(event.failed),
            SerializationHelper.isTrue(event.skipped),
            SerializationHelper.isNotNull(event.failure)
        ), out);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeLong(event.id, out);
        }
        // Bits 2 and 3 are skipped here because they have no payload, so the failure tree follows
        // directly after id.
        if (BitPacker.isBitClear((short) header, 4)) {
            ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
        }
    }

    /**
     * Fields are read in the order written: task, id, then the failure tree. failed and skipped
     * come from the header alone.
     */
    public static TaskFinishedEvent2 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = DeserializationHelper.readByte(in);

        long task = BitPacker.isBitClear((short) header, 0) ? DeserializationHelper.readLong(in) : 0;
        long id = BitPacker.isBitClear((short) header, 1) ? DeserializationHelper.readLong(in) : 0;
        boolean failed = BitPacker.isBitClear((short) header, 2);
        boolean skipped = BitPacker.isBitClear((short) header, 3);
        // When bit 4 skips the tree, failure is null. failed and skipped are read independently of
        // it, so a header can report failed with no tree.
        ExceptionTree_1_0 failure = BitPacker.isBitClear((short) header, 4) ? ExceptionListSerializer.readExceptionList(in, visitedStrings) : null;

        return new TaskFinishedEvent2(task, id, failed, skipped, failure);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((TaskFinishedEvent2) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
