/*
 * Converts TaskGraphCalculationFinished_1_1 events, which hold a long id plus requested and
 * excluded task path lists, to and from a one-byte flag header followed by the payloads whose bit
 * is clear. Compared with TaskSelectionSerializer3, the id takes bit 0 and shifts the two lists to
 * bits 1 and 2, so the two layouts are not interchangeable. write and read delegate through
 * writeEvent and readEvent, which supply a fresh string table, to the static field methods. Those
 * methods test the bits in the same order so that payloads line up.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readList;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderFlags.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderFlags.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskGraphCalculationFinished_1_1;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskSelectionWithIdSerializer extends BaseEventSerializer {

    @Override
    public void write(Object object, ScanOutput out) {
        // The cast throws ClassCastException for any other event type, before any byte is written.
        writeEvent((TaskGraphCalculationFinished_1_1) object, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }

    public TaskGraphCalculationFinished_1_1 readEvent(ScanInput in) {
        // Each event is decoded against its own empty string table.
        return readEventFields(in, new ArrayList<>());
    }

    public void writeEvent(TaskGraphCalculationFinished_1_1 object, ScanOutput out) {
        writeEventFields(object, out, new HashMap<>());
    }

    /**
     * Three flags use bits 0 to 2 of the byte header.
     */
    public static void writeEventFields(TaskGraphCalculationFinished_1_1 object, ScanOutput out, Map<String, Integer> stringTable) {

        // One header bit per field; only fields whose bit is set are written after the header.
        byte headerNonEmptyFields = writeByte(packBits(
            SerializationHelper.isNonZero(object.id),
            SerializationHelper.isNonEmpty(object.requestedTaskPaths),
            SerializationHelper.isNonEmpty(object.excludedTaskPaths)
        ), out);

        if (isBitClear(headerNonEmptyFields, 0)) {
            // The id is written with writeLong before either list; when bit 0 is set, the reader
            // supplies 0 instead.
            writeLong(object.id, out);
        }
        if (isBitClear(headerNonEmptyFields, 1)) {
            writeRequestedPaths(object.requestedTaskPaths, out, stringTable);
        }
        if (isBitClear(headerNonEmptyFields, 2)) {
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
     * Same count-then-strings encoding as writeRequestedPaths, so both lists decode with the same
     * readList call on the read side.
     */
    private static void writeExcludedPaths(List<? extends String> values, ScanOutput out, Map<String, Integer> stringTable) {
        writeInt(values.size(), out);
        for (String value : values) {
            writeString(value, out, stringTable);
        }
    }

    public static TaskGraphCalculationFinished_1_1 readEventFields(ScanInput in, List<String> stringTable) {

        // Fields whose header bit is not set take their default value.
        byte headerNonEmptyFields = readByte(in);

        // Worked example: a header with bits 0 and 2 set makes the reader consume only the
        // requested list, returning id 0, those paths and an empty excluded list.
        long _id = isBitClear(headerNonEmptyFields, 0) ? readLong(in) : 0L;
        // A set bit gives the immutable Collections.emptyList(); otherwise each element is read
        // with readString against the shared table.
        List<String> _requestedTaskPaths = isBitClear(headerNonEmptyFields, 1) ? readList(() -> readString(in, stringTable), in) : Collections.emptyList();
        List<String> _excludedTaskPaths = isBitClear(headerNonEmptyFields, 2) ? readList(() -> readString(in, stringTable), in) : Collections.emptyList();

        return new TaskGraphCalculationFinished_1_1(_id, _requestedTaskPaths, _excludedTaskPaths);
    }
}
