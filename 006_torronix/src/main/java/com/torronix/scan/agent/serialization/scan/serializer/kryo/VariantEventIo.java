/*
 * Package-level static helpers that read and write a ProjectComponentIdentity_1_2 inside a larger
 * record. The two paths go through the caller's string table and the variant is a plain long, each
 * behind a bit of one flags byte.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_2;

import java.util.List;
import java.util.Map;

/**
 * Helpers for ProjectComponentIdentity_1_2: a flags byte, then buildPath, projectPath and variant
 * in bit order 0 to 2.
 */
public class VariantEventIo {

    static void writeVariantEvent(ProjectComponentIdentity_1_2 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        byte flags = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.buildPath),
            SerializationHelper.isNonEmpty(event.projectPath),
            SerializationHelper.isNotNull(event.variant)
        ), out);

        if (BitPacker.isBitClear((short) flags, 0)) {
            SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 1)) {
            SerializationHelper.writeString(event.projectPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 2)) {
            // The boxed variant is unboxed only in this branch, and it is written as a long
            // without the string table.
            SerializationHelper.writeLong(event.variant.longValue(), out);
        }

    }

    static ProjectComponentIdentity_1_2 readVariantEvent(ScanInput in, List<String> visitedStrings) {

        byte flags = ValueReader.readByte(in);

        String buildPath;
        if (BitPacker.isBitClear((short) flags, 0)) {
            buildPath = ValueReader.readString(in, visitedStrings);
        } else {
            buildPath = "";
        }

        String projectPath;
        if (BitPacker.isBitClear((short) flags, 1)) {
            projectPath = ValueReader.readString(in, visitedStrings);
        } else {
            projectPath = "";
        }

        Long variant;
        if (BitPacker.isBitClear((short) flags, 2)) {
            variant = Long.valueOf(ValueReader.readLong(in));
        } else {
            // An absent variant reads back as null, while absent paths read back as empty strings.
            // Example: a flags byte with only bit 0 set reads projectPath and then a long for the
            // variant.
            variant = null;
        }

        return new ProjectComponentIdentity_1_2(buildPath, projectPath, variant);

    }

}
