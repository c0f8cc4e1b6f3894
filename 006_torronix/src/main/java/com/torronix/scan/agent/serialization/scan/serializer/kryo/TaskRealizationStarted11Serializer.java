/*
 * Encodes a TaskRealizationStarted_1_1 event as one header byte followed by the id, two strings
 * and the parent reference, and decodes it in the same order. Write and read share no state; each
 * call builds its own string table, and the reader's list must be filled by the same sequence of
 * string reads that fed the writer's map. The parent's bytes come from TaskStarted16Serializer, so
 * changing writeParent or readParent there changes this layout too.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskRealizationStarted_1_1;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TaskRealizationStarted_1_1: a header with one bit per field in field order (set when the field is null, 0 or false
 * and not written), then the strings, id and parent written; the flags live in the header only.
 */
public class TaskRealizationStarted11Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TaskRealizationStarted_1_1 event = (TaskRealizationStarted_1_1) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // The two true values keep bits 1 and 2 clear for buildPath and path, which are written
        // and read without a check; bits 3 and 4 carry eager and replacement with no bytes after
        // them.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id),
            true,
            true,
            !SerializationHelper.isDefault(event.eager),
            !SerializationHelper.isDefault(event.replacement),
            !SerializationHelper.isNull(event.parent)
        ), out);
        // Branches on the header byte returned by writeByte, so write and read test the very same
        // bits. Example: id 7, eager true, replacement false and no parent leave bits 4 and 5 set
        // and write only the header, the long 7 and the two strings.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        SerializationHelper.writeString(event.path, out, visitedStrings);
        if (BitPacker.isBitClear(header, 5)) {
            TaskStarted16Serializer.writeParent(event.parent, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readHeader(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        String buildPath = ValueReader.readString(in, visitedStrings);
        String path = ValueReader.readString(in, visitedStrings);
        // A clear bit decodes as true and a set bit as false, with no bytes consumed for either
        // flag.
        boolean eager = BitPacker.isBitClear(header, 3);
        boolean replacement = BitPacker.isBitClear(header, 4);
        // readParent is only called when bit 5 is clear, matching the writer, which only passes a
        // non-null parent to writeParent.
        ConfigurationParentRef_1_0 parent = BitPacker.isBitClear(header, 5) ? TaskStarted16Serializer.readParent(in) : null;
        return new TaskRealizationStarted_1_1(id, buildPath, path, eager, replacement, parent);
    }
}
