/*
 * Writes a task-finished event as a flags byte, the task and thread ids, then up to four optional
 * fields: outcome, exception id, a list of failed dependency ids and a next task id. Each is
 * written only when its flag bit, 0 to 3, is clear. read takes them back in that order, with null
 * for a set bit.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskFinished_1_1;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskOutcome_1;

public class SbtTaskFinished_1_1Serializer extends AbstractKryoSerializer<SbtTaskFinished_1_1> {

    @Override
    public void serialize(SbtTaskFinished_1_1 value, EventOutput out) {
        byte flags = FieldWriter.write(BitFlags.of(
            FieldWriter.flag((Object) value.outcome),
            FieldWriter.flag((Object) value.exceptionId),
            FieldWriter.flag((Object) value.failedDependencies),
            FieldWriter.flag((Object) value.nextTaskId)
        ), out);
        FieldWriter.write(value.taskId, out);
        FieldWriter.write(value.threadId, out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.write(value.outcome, out);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            FieldWriter.write(value.exceptionId.longValue(), out);
        }
        if (BitFlags.isBitClear(flags, 2)) {
            // Each list element is unboxed through longValue and written by the per-element
            // lambda; the reader pairs this with readNullableList.
            FieldWriter.writeList(value.failedDependencies, id -> FieldWriter.write(id.longValue(), out), out);
        }
        if (BitFlags.isBitClear(flags, 3)) {
            FieldWriter.write(value.nextTaskId.longValue(), out);
        }
    }

    @Override
    public SbtTaskFinished_1_1 read(ScanInput in) {
        byte flags = FieldReader.readByte(in);
        // Java evaluates constructor arguments left to right, so this argument order is the stream
        // order. For example, with only bit 1 set, the reader takes flags, two ids, the outcome,
        // the list and the next id, and returns a null exception id.
        return new SbtTaskFinished_1_1(FieldReader.readLongValue(in),
            FieldReader.readLongValue(in),
            BitFlags.isBitClear(flags, 0) ? FieldReader.readEnum(SbtTaskOutcome_1.values(), in) : null,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readLongValue(in) : null,
            BitFlags.isBitClear(flags, 2) ? FieldReader.readNullableList(() -> FieldReader.readLongValue(in), in) : null,
            BitFlags.isBitClear(flags, 3) ? FieldReader.readLongValue(in) : null);
    }
}
