/*
 * Converts TaskGraphCalculationFinished_1_0 events, which hold two lists of task path strings, to
 * and from binary form. write and read delegate through writeEvent and readEvent, which start each
 * event with a fresh string table, to the static field methods. The writer emits a list only when
 * its bit is clear, as an int count followed by its strings through the shared table. The reader
 * tests the same bits in the same order and substitutes an empty list when a bit is set.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readList;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderFlags.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderFlags.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskGraphCalculationFinished_1_0;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a TaskGraphCalculationFinished_1_0 as a one-byte header with two flags, followed by the requested path
 * list and then the excluded path list.
 */
public class TaskSelectionSerializer3 extends BaseEventSerializer {

    @Override
    public void write(Object object, ScanOutput out) {
        // The cast throws ClassCastException for any other event type, before the header is
        // written.
        writeEvent((TaskGraphCalculationFinished_1_0) object, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }

    public TaskGraphCalculationFinished_1_0 readEvent(ScanInput in) {
        // A new empty table per event means path strings never carry over between events through
        // this entry point.
        return readEventFields(in, new ArrayList<>());
    }

    public void writeEvent(TaskGraphCalculationFinished_1_0 object, ScanOutput out) {
        writeEventFields(object, out, new HashMap<>());
    }

    /**
     * Only bits 0 and 1 of the byte header are tested here; the other six bits are never read.
     */
    public static void writeEventFields(TaskGraphCalculationFinished_1_0 object, ScanOutput out, Map<String, Integer> stringTable) {

        // One header bit per field; only fields whose bit is set are written after the header.
        byte headerNonEmptyFields = writeByte(packBits(
            SerializationHelper.isNonEmpty(object.requestedTaskPaths),
            SerializationHelper.isNonEmpty(object.excludedTaskPaths)
        ), out);

        if (isBitClear(headerNonEmptyFields, 0)) {
            writeRequestedPaths(object.requestedTaskPaths, out, stringTable);
        }
        if (isBitClear(headerNonEmptyFields, 1)) {
            writeExcludedPaths(object.excludedTaskPaths, out, stringTable);
        }
    }

    /**
     * Writes the list size, then each path in order through writeString with the shared table. An
     * empty list writes only a zero count, and a null list throws NullPointerException at size().
     */
    private static void writeRequestedPaths(List<? extends String> values, ScanOutput out, Map<String, Integer> stringTable) {
        writeInt(values.size(), out);
        for (String value : values) {
            writeString(value, out, stringTable);
        }
    }
    /**
     * Same encoding as writeRequestedPaths, applied to the excluded list; the reader decodes both
     * with the same readList call, so the two helpers must keep the same form.
     */
    private static void writeExcludedPaths(List<? extends String> values, ScanOutput out, Map<String, Integer> stringTable) {
        writeInt(values.size(), out);
        for (String value : values) {
            writeString(value, out, stringTable);
        }
    }

    public static TaskGraphCalculationFinished_1_0 readEventFields(ScanInput in, List<String> stringTable) {

        // Fields whose header bit is not set take their default value.
        byte headerNonEmptyFields = readByte(in);

        // Requested paths are read first because the writer emits the bit 0 list before the bit 1
        // list; a set bit gives the immutable Collections.emptyList().
        List<String> _requestedTaskPaths = isBitClear(headerNonEmptyFields, 0) ? readList(() -> readString(in, stringTable), in) : Collections.emptyList();
        // Worked example: a header with only bit 0 set makes the reader consume one list, the
        // excluded paths, and return an empty requested list.
        List<String> _excludedTaskPaths = isBitClear(headerNonEmptyFields, 1) ? readList(() -> readString(in, stringTable), in) : Collections.emptyList();

        return new TaskGraphCalculationFinished_1_0(_requestedTaskPaths, _excludedTaskPaths);
    }
}
