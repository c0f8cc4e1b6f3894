/*
 * Encodes a TaskResult as one header byte followed by its id, output groups, action ids, failure
 * id and aspect, with the success flag held only in the header. Output groups are nested records
 * written by FileSetSerializer with the same string table, so their names share the table with the
 * aspect string. writeEvent and readEvent start a new table per event, and the static methods let
 * callers share one. Skipped fields decode to 0, empty lists or null, depending on the field.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.target.BzlTargetCompletedOutputGroup;
import com.torronix.scan.bzl.target.TaskResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskResultSerializer extends BaseEventSerializer {

    public TaskResult readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(TaskResult value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Bits 0 to 5 follow the flag order id, success, outputGroups, actions, failureId, aspect. Bit
     * 1 has no guarded write because readFields recovers success from the header alone.
     */
    public static void writeFields(TaskResult event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = ValueWriter.writeByte(HeaderBits.packBits(
            ValueWriter.isNonZero(event.id),
            ValueWriter.isTrue(event.success),
            ValueWriter.isNonEmpty(event.outputGroups),
            ValueWriter.isNonEmpty(event.actions),
            ValueWriter.isNotNull(event.failureId),
            ValueWriter.isNotNull(event.aspect)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            ValueWriter.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            writeOutputGroups(event.outputGroups, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 3)) {
            writeActions(event.actions, out);
        }
        if (HeaderBits.isBitClear(header, 4)) {
            ValueWriter.writeLongValue(event.failureId, out);
        }
        if (HeaderBits.isBitClear(header, 5)) {
            ValueWriter.writeString(event.aspect, out, visitedStrings);
        }
    }

    /**
     * Writes the group count and then each group through FileSetSerializer.writeFields with this
     * event's string table. The group names therefore enter the table in the order that readFields
     * replays through FileSetSerializer.readFields.
     */
    private static void writeOutputGroups(List<? extends BzlTargetCompletedOutputGroup> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        ValueWriter.writeInt(values.size(), out);
        for (BzlTargetCompletedOutputGroup value : values) {
            FileSetSerializer.writeFields(value, out, visitedStrings);
        }
    }

    /**
     * Writes an int count and then each action id as a long, decoded by readList with readLong.
     */
    private static void writeActions(List<? extends Long> values, ScanOutput out) {
        ValueWriter.writeInt(values.size(), out);
        for (Long value : values) {
            ValueWriter.writeLong(value, out);
        }
    }

    public static TaskResult readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = HeaderBits.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        // success is carried by the header bit alone
        boolean success = HeaderBits.isBitClear(header, 1);
        List<BzlTargetCompletedOutputGroup> outputGroups = HeaderBits.isBitClear(header, 2) ? ValueReader.readList(() -> FileSetSerializer.readFields(in, visitedStrings), in) : Collections.emptyList();
        List<Long> actions = HeaderBits.isBitClear(header, 3) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : Collections.emptyList();
        // failureId and aspect are flagged by a null check and read back as null when skipped,
        // unlike the list fields, which read back as empty lists. failureId uses the
        // writeLongValue/readLongValue pair rather than writeLong/readLong, so both sides must
        // change together.
        Long failureId = HeaderBits.isBitClear(header, 4) ? Long.valueOf(ValueReader.readLongValue(in)) : null;
        String aspect = HeaderBits.isBitClear(header, 5) ? ValueReader.readString(in, visitedStrings) : null;
        return new TaskResult(
            id,
            success,
            outputGroups,
            actions,
            failureId,
            aspect
        );
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for any other type before the header is written.
        writeEvent((TaskResult) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
