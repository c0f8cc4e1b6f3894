/*
 * Package-level static helpers that write and read an AnnotationProcessorExecution_1_0 inside a
 * larger record. They use a flags byte for bits 0 to 2, then the long fields whose bits are clear,
 * and read back 0 for the others.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.AnnotationProcessorExecution_1_0;

/**
 * Helpers for the AnnotationProcessorExecution_1_0 fields annotationProcessor, task and duration. No string table is
 * involved.
 */
public class TaskDurationIo {

    static void writeTaskDuration(AnnotationProcessorExecution_1_0 event, ScanOutput out) {

        byte flags = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.annotationProcessor),
            SerializationHelper.isNonZero(event.task),
            SerializationHelper.isNonZero(event.duration)
        ), out);

        if (BitPacker.isBitClear((short) flags, 0)) {
            SerializationHelper.writeLong(event.annotationProcessor, out);
        }

        if (BitPacker.isBitClear((short) flags, 1)) {
            SerializationHelper.writeLong(event.task, out);
        }

        if (BitPacker.isBitClear((short) flags, 2)) {
            // Duration is written with writeLongValue rather than writeLong, and the reader uses
            // readLongValue for it. Each side has to keep its matching call, or the bytes after
            // this field are misread.
            SerializationHelper.writeLongValue(event.duration, out);
        }

    }

    static AnnotationProcessorExecution_1_0 readTaskDuration(ScanInput in) {

        byte flags = ValueReader.readByte(in);

        long annotationProcessor;
        if (BitPacker.isBitClear((short) flags, 0)) {
            annotationProcessor = ValueReader.readLong(in);
        } else {
            annotationProcessor = 0L;
        }

        long task;
        if (BitPacker.isBitClear((short) flags, 1)) {
            task = ValueReader.readLong(in);
        } else {
            task = 0L;
        }

        long duration;
        if (BitPacker.isBitClear((short) flags, 2)) {
            duration = ValueReader.readLongValue(in);
        } else {
            // Example: a flags byte with bits 0 and 2 set reads only one long, for task, and gives
            // 0 for annotationProcessor and duration.
            duration = 0L;
        }

        return new AnnotationProcessorExecution_1_0(annotationProcessor, task, duration);

    }

}
