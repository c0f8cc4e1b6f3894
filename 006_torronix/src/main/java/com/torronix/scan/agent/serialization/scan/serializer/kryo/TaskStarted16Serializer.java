/*
 * Encodes a TaskStarted_1_6 event as a header byte, an optional id, three strings and an optional
 * parent reference, and decodes them back in the same order. Each call starts its own string
 * table, shared by buildPath, path and className. The static writeParent and readParent fix the
 * parent reference's layout as its type then its id, and TaskRealizationStarted11Serializer reuses
 * them, so both events' layouts change together.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskStarted_1_6;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationRefType_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TaskStarted_1_6: a header with one bit per field in field order (set when the field is null or 0 and not written; the strings are always written),
 * then the fields written; the parent is its type and id.
 */
public class TaskStarted16Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TaskStarted_1_6 event = (TaskStarted_1_6) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // Bit 0 is the id, bits 1 to 3 are forced clear for the three strings and bit 4 is the
        // parent; the reader checks only bits 0 and 4.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id),
            true,
            true,
            true,
            !SerializationHelper.isNull(event.parent)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        SerializationHelper.writeString(event.path, out, visitedStrings);
        SerializationHelper.writeString(event.className, out, visitedStrings);
        if (BitPacker.isBitClear(header, 4)) {
            writeParent(event.parent, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readHeader(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        String buildPath = ValueReader.readString(in, visitedStrings);
        String path = ValueReader.readString(in, visitedStrings);
        String className = ValueReader.readString(in, visitedStrings);
        // A set bit 4 yields a null parent without reading further, so an event with id 0 and no
        // parent costs only the header and its three strings.
        ConfigurationParentRef_1_0 parent = BitPacker.isBitClear(header, 4) ? readParent(in) : null;
        return new TaskStarted_1_6(id, buildPath, path, className, parent);
    }

    /**
     * Writes the type before the id with no null check; callers must test the parent first, as
     * both serializers here do through a header bit.
     */
    static void writeParent(ConfigurationParentRef_1_0 parent, ScanOutput out) {
        SerializationHelper.writeEnum(parent.type, out);
        SerializationHelper.writeLong(parent.id, out);
    }

    /**
     * Reads type then id, mirroring writeParent; readEnum is handed the constants of
     * ConfigurationRefType_1 to choose from.
     */
    static ConfigurationParentRef_1_0 readParent(ScanInput in) {
        ConfigurationRefType_1 type = ValueReader.readEnum(ConfigurationRefType_1.values(), in);
        return new ConfigurationParentRef_1_0(type, ValueReader.readLong(in));
    }
}
