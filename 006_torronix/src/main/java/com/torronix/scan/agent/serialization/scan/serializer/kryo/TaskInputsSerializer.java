/*
 * Encodes the property-name lists of a task's inputs: an id plus three string lists for value
 * inputs, file inputs and outputs. A header byte marks which of them follow. Each present list is
 * written as a count followed by its strings through the shared per-event string table. Reading
 * follows the same order but uses different defaults per list: absent value and file inputs come
 * back as null, while absent outputs come back as an empty list.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskInputsSerializer extends BaseEventSerializer {
    public com.torronix.scan.eventmodel.TaskInputsPropertyNames_1_0 readEvent(ScanInput in) {
        return read(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.eventmodel.TaskInputsPropertyNames_1_0 event, ScanOutput out) {
        write(event, out, new HashMap<String, Integer>());
    }

    /**
     * Value and file inputs are tested with isNotNull, but outputs with isNonEmpty. An empty
     * valueInputs list passes the not-null test, so it is written as a count of 0 and read back as
     * an empty list. A null one writes nothing and reads back as null.
     */
    public static void write(com.torronix.scan.eventmodel.TaskInputsPropertyNames_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte flags = WriteSupport.writeByte(HeaderFlags.packBits(WriteSupport.isNonZero(event.id), WriteSupport.isNotNull(event.valueInputs), WriteSupport.isNotNull(event.fileInputs), WriteSupport.isNonEmpty(event.outputs)), out);
        if (HeaderFlags.isBitClear(flags, 0)) {
            WriteSupport.writeLong(event.id, out);
        }
        if (HeaderFlags.isBitClear(flags, 1)) {
            writeValueInputs(event.valueInputs, out, visitedStrings);
        }
        if (HeaderFlags.isBitClear(flags, 2)) {
            writeFileInputs(event.fileInputs, out, visitedStrings);
        }
        if (HeaderFlags.isBitClear(flags, 3)) {
            writeOutputs(event.outputs, out, visitedStrings);
        }
    }

    /**
     * Writes an int count, then each string via writeString with the same table. All strings of
     * the event, across all three lists, share that one table.
     */
    private static void writeValueInputs(List<? extends String> children, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteSupport.writeInt(children.size(), out);
        for (final String item : children) {
            WriteSupport.writeString(item, out, visitedStrings);
        }
    }

    /**
     * Same layout as the value-input writer: count, then each string with the shared table.
     */
    private static void writeFileInputs(List<? extends String> children, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteSupport.writeInt(children.size(), out);
        for (final String item : children) {
            WriteSupport.writeString(item, out, visitedStrings);
        }
    }

    /**
     * Same count-then-strings layout, reached only when the outputs bit is clear.
     */
    private static void writeOutputs(List<? extends String> children, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteSupport.writeInt(children.size(), out);
        for (final String item : children) {
            WriteSupport.writeString(item, out, visitedStrings);
        }
    }

    public static com.torronix.scan.eventmodel.TaskInputsPropertyNames_1_0 read(ScanInput in, final List<String> visitedStrings) {
        final byte flags = ReadSupport.readByte(in);
        final long id = HeaderFlags.isBitClear(flags, 0) ? ReadSupport.readLong(in) : 0;
        // readList gets a lambda that reads one string per element with the shared table. A set
        // bit gives null, matching the null test used on write.
        final List<String> valueInputs = HeaderFlags.isBitClear(flags, 1) ? ReadSupport.readList(() -> ReadSupport.readString(in, visitedStrings), in) : null;
        final List<String> fileInputs = HeaderFlags.isBitClear(flags, 2) ? ReadSupport.readList(() -> ReadSupport.readString(in, visitedStrings), in) : null;
        // Only outputs fall back to an immutable empty list when absent.
        final List<String> outputs = HeaderFlags.isBitClear(flags, 3) ? ReadSupport.readList(() -> ReadSupport.readString(in, visitedStrings), in) : Collections.<String>emptyList();
        return new com.torronix.scan.eventmodel.TaskInputsPropertyNames_1_0(id, valueInputs, fileInputs, outputs);
    }

    /**
     * Casts and delegates, so a value of another type fails with ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput out) {
        write((com.torronix.scan.eventmodel.TaskInputsPropertyNames_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
