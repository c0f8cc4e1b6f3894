/*
 * Converts TaskEvent values to and from a scan stream: a long id, two path strings and four lists
 * of long ids. A header byte holds seven default flags, and only fields whose flag is clear
 * follow, lists as a count then their longs. The reader restores skipped fields as 0, empty
 * strings or immutable empty lists. The four lists are distinguished only by their position in the
 * stream, so writer and reader must keep the same order. One string collection per top-level call
 * is shared by both path strings.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskEventSerializer extends BaseEventSerializer {

    public com.torronix.scan.model.event.TaskEvent readTaskEvent(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readTaskEventFields(kin, visitedStrings);
    }

    public void writeTaskEvent(com.torronix.scan.model.event.TaskEvent value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeTaskEventFields(value, kout, visitedStrings);
    }

    public static void writeTaskEventFields(com.torronix.scan.model.event.TaskEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bits 0 to 6 flag default id, buildPath, taskPath, dependencies, mustRunAfter,
        // shouldRunAfter and finalizedBy. For example, an event whose only non-default fields are
        // id 7 and dependencies [3, 4] has bits 0 and 3 clear. Its stream is the header, long 7,
        // int 2, long 3, long 4.
        byte header = ValueWriter.writeHeader(BitFlags.pack(ValueWriter.isDefault(event.id),
                ValueWriter.isDefault(event.buildPath), ValueWriter.isDefault(event.taskPath),
                ValueWriter.isDefault(event.dependencies), ValueWriter.isDefault(event.mustRunAfter),
                ValueWriter.isDefault(event.shouldRunAfter), ValueWriter.isDefault(event.finalizedBy)), out);
        if (BitFlags.isBitClear(header, 0)) {
            ValueWriter.writeLong(event.id, out);
        }
        if (BitFlags.isBitClear(header, 1)) {
            ValueWriter.writeString(event.buildPath, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 2)) {
            ValueWriter.writeString(event.taskPath, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 3)) {
            writeDependencies(event.dependencies, out);
        }
        if (BitFlags.isBitClear(header, 4)) {
            writeMustRunAfter(event.mustRunAfter, out);
        }
        if (BitFlags.isBitClear(header, 5)) {
            writeShouldRunAfter(event.shouldRunAfter, out);
        }
        if (BitFlags.isBitClear(header, 6)) {
            writeFinalizedBy(event.finalizedBy, out);
        }
    }


    /**
     * The layout is an int count followed by each long. Elements must be non-null, since
     * longValue() on a null Long throws NullPointerException.
     */
    private static void writeDependencies(List<? extends Long> values, ScanOutput out) {

        ValueWriter.writeInt(values.size(), out);
        for (Long value : values) {
            ValueWriter.writeLong(value.longValue(), out);
        }
    }

    /**
     * Uses the same count-then-longs layout as writeDependencies. The list's place in
     * writeTaskEventFields is what tells the reader it is mustRunAfter.
     */
    private static void writeMustRunAfter(List<? extends Long> values, ScanOutput out) {

        ValueWriter.writeInt(values.size(), out);
        for (Long value : values) {
            ValueWriter.writeLong(value.longValue(), out);
        }
    }

    /**
     * Uses the same count-then-longs layout; this is the third list in the stream.
     */
    private static void writeShouldRunAfter(List<? extends Long> values, ScanOutput out) {

        ValueWriter.writeInt(values.size(), out);
        for (Long value : values) {
            ValueWriter.writeLong(value.longValue(), out);
        }
    }

    /**
     * Uses the same count-then-longs layout; this is the fourth and last list, so it ends the task
     * record.
     */
    private static void writeFinalizedBy(List<? extends Long> values, ScanOutput out) {

        ValueWriter.writeInt(values.size(), out);
        for (Long value : values) {
            ValueWriter.writeLong(value.longValue(), out);
        }
    }


    /**
     * Reading must follow the exact write order of id, buildPath, taskPath, then the four lists,
     * because the stream holds no field names.
     */
    public static com.torronix.scan.model.event.TaskEvent readTaskEventFields(ScanInput in, final List<String> visitedStrings) {
        byte header = ValueReader.unpackNextByte(in);
        long id;
        if (BitFlags.isBitClear(header, 0)) {
            id = ValueReader.readLong(in);
        } else {
            // A skipped id is rebuilt as 0L.
            id = 0L;
        }
        String buildPath = BitFlags.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        String taskPath = BitFlags.isBitClear(header, 2) ? ValueReader.readString(in, visitedStrings) : "";
        // readList consumes the count and calls the lambda once per element to read each long. A
        // skipped list becomes an immutable Collections.emptyList(), so callers adding to it get
        // UnsupportedOperationException.
        List<Long> dependencies = BitFlags.isBitClear(header, 3) ? ValueReader.readList(() -> ValueReader.readLong(in), in)
                : Collections.<Long>emptyList();

        List<Long> mustRunAfter = BitFlags.isBitClear(header, 4) ? ValueReader.readList(() -> ValueReader.readLong(in), in)
                : Collections.<Long>emptyList();

        List<Long> shouldRunAfter = BitFlags.isBitClear(header, 5) ? ValueReader.readList(() -> ValueReader.readLong(in), in)
                : Collections.<Long>emptyList();

        // finalizedBy is read last, after the other three lists, mirroring writeFinalizedBy's
        // position on the write side.
        List<Long> finalizedBy = BitFlags.isBitClear(header, 6) ? ValueReader.readList(() -> ValueReader.readLong(in), in)
                : Collections.<Long>emptyList();

        return new com.torronix.scan.model.event.TaskEvent(id, buildPath, taskPath, dependencies, mustRunAfter, shouldRunAfter, finalizedBy);

    }

    @Override
    public void writeObject(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for any object that is not a TaskEvent.
        writeTaskEvent((com.torronix.scan.model.event.TaskEvent) value, kout);
    }

    @Override
    public Object readObject(ScanInput kin) {
        return readTaskEvent(kin);
    }
}
