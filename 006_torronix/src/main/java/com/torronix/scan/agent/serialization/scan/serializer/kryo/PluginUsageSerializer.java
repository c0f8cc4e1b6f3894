/*
 * Converts a PluginApplied_1_0 to and from the stream. A five-bit flags byte covers projectPath,
 * pluginClassName, inferredVersion, inferredId and codeSourceType, in that order. The four strings
 * go through the string table and the code source type is written as an enum. The instance entry
 * points and the overridden read and write start an empty table, while the static WithStrings
 * forms reuse the caller's. For set bits the reader supplies empty strings for the path and class
 * name, null for the two inferred values, and GRADLE_DISTRIBUTION for the code source type.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1;
import com.torronix.scan.eventmodel.PluginApplied_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes a PluginApplied_1_0 as one flags byte followed only by the fields whose bit is clear.
 * Bit i belongs to the i-th argument of packBits.
 */
public class PluginUsageSerializer extends BaseEventSerializer {

    public PluginApplied_1_0 readPluginUsage(ScanInput kin) {
        return readPluginUsageWithStrings(kin, new ArrayList<String>());
    }

    public void writePluginUsage(PluginApplied_1_0 value, ScanOutput kout) {
        writePluginUsageWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writePluginUsageWithStrings(PluginApplied_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // All five bits fit in one byte. The (short) casts below widen it with sign extension,
        // which leaves bits 0 to 4 where they are.
        byte flags = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.projectPath),
            SerializationHelper.isNonEmpty(event.pluginClassName),
            SerializationHelper.isNotNull(event.inferredVersion),
            SerializationHelper.isNotNull(event.inferredId),
            SerializationHelper.isNonZeroOrdinal(event.codeSourceType)
        ), out);

        if (BitPacker.isBitClear((short) flags, 0)) {
            SerializationHelper.writeString(event.projectPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 1)) {
            SerializationHelper.writeString(event.pluginClassName, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 2)) {
            SerializationHelper.writeString(event.inferredVersion, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 3)) {
            SerializationHelper.writeString(event.inferredId, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 4)) {
            // This branch runs only when bit 4 is clear. When bit 4 is set, no enum value is put
            // on the stream at all.
            SerializationHelper.writeEnum(event.codeSourceType, out);
        }

    }

    public static PluginApplied_1_0 readPluginUsageWithStrings(ScanInput in, List<String> visitedStrings) {

        byte flags = ValueReader.readByte(in);

        String projectPath;
        if (BitPacker.isBitClear((short) flags, 0)) {
            projectPath = ValueReader.readString(in, visitedStrings);
        } else {
            projectPath = "";
        }

        String pluginClassName;
        if (BitPacker.isBitClear((short) flags, 1)) {
            pluginClassName = ValueReader.readString(in, visitedStrings);
        } else {
            pluginClassName = "";
        }

        String inferredVersion;
        if (BitPacker.isBitClear((short) flags, 2)) {
            inferredVersion = ValueReader.readString(in, visitedStrings);
        } else {
            // The inferred values default to null rather than "", so readers of the record see
            // null for an absent inferred version or id but an empty string for an absent path or
            // class name.
            inferredVersion = null;
        }

        String inferredId;
        if (BitPacker.isBitClear((short) flags, 3)) {
            inferredId = ValueReader.readString(in, visitedStrings);
        } else {
            inferredId = null;
        }

        PluginCodeSourceType_1 codeSourceType;
        if (BitPacker.isBitClear((short) flags, 4)) {
            // Constants are looked up in PluginCodeSourceType_1.values(), so their declaration order is
            // part of the format.
            codeSourceType = ValueReader.readEnum(PluginCodeSourceType_1.values(), in);
        } else {
            // With bit 4 set the reader returns GRADLE_DISTRIBUTION without reading anything.
            // Example: a flags byte with bits 2, 3 and 4 set reads two strings and gives null for
            // both inferred fields and GRADLE_DISTRIBUTION for the code source type.
            codeSourceType = PluginCodeSourceType_1.GRADLE_DISTRIBUTION;
        }

        return new PluginApplied_1_0(projectPath, pluginClassName, inferredVersion, inferredId, codeSourceType);

    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writePluginUsage((PluginApplied_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readPluginUsage(kin);
    }

}
