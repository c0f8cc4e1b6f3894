/*
 * Serializes a ProjectEvent as a header byte followed by an optional long id and up to three
 * strings, and reads it back. readEvent and writeEvent start a fresh string table for a standalone
 * event. The static writeFields and readFields let an enclosing serializer pass a table shared
 * with other records. write and read cast the untyped value and delegate.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.ProjectEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectEventSerializer extends BaseEventSerializer {

    public ProjectEvent readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(ProjectEvent value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Header bits 0 to 3 pair with id, buildPath, path and className. Each field is written only
     * when its bit tests clear, and the reader repeats these tests in the same order.
     */
    public static void writeFields(ProjectEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The header byte flags which of the following fields are written.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.buildPath),
            SerializationHelper.isNonEmpty(event.path),
            SerializationHelper.isNonEmpty(event.className)
        ), out);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        // All three strings use the same visitedStrings, so the reader must read them in this same
        // order to keep its list aligned with the writer's map.
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 2)) {
            SerializationHelper.writeString(event.path, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 3)) {
            SerializationHelper.writeString(event.className, out, visitedStrings);
        }
    }

    public static ProjectEvent readFields(ScanInput in, List<String> visitedStrings) {
        byte header = DeserializationHelper.readByte(in);

        // Skipped fields default to 0 for id and "" for each string; no field here reads back as
        // null.
        long id = BitPacker.isBitClear((short) header, 0) ? DeserializationHelper.readLong(in) : 0;
        String buildPath = BitPacker.isBitClear((short) header, 1) ? DeserializationHelper.readString(in, visitedStrings) : "";
        String path = BitPacker.isBitClear((short) header, 2) ? DeserializationHelper.readString(in, visitedStrings) : "";
        String className = BitPacker.isBitClear((short) header, 3) ? DeserializationHelper.readString(in, visitedStrings): "";

        return new ProjectEvent(id, buildPath, path, className);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((ProjectEvent) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
