/*
 * Package-level static helpers that read and write a ProjectComponentIdentity_1_3 inside a larger
 * record. One flags byte decides which of the two paths and the variant index follow, and the
 * paths use the caller's string table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_3;

import java.util.List;
import java.util.Map;

/**
 * Helpers for ProjectComponentIdentity_1_3: a flags byte, then buildPath, projectPath and
 * variantIndex in bit order 0 to 2.
 */
public class VariantIndexEventIo {

    static void writeVariantIndexEvent(ProjectComponentIdentity_1_3 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // The writer reads the event field variantIdx, and the reader passes its value to the
        // constructor as variantIndex. Both use flag bit 2.
        byte flags = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.buildPath),
            SerializationHelper.isNonEmpty(event.projectPath),
            SerializationHelper.isNotNull(event.variantIdx)
        ), out);

        if (BitPacker.isBitClear((short) flags, 0)) {
            SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 1)) {
            SerializationHelper.writeString(event.projectPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 2)) {
            // The index is written with writeInt and read back with readInt, not the long calls
            // used for other ids. Changing the width on only one side would throw off every later
            // field.
            SerializationHelper.writeInt(event.variantIdx.intValue(), out);
        }

    }

    static ProjectComponentIdentity_1_3 readVariantIndexEvent(ScanInput in, List<String> visitedStrings) {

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

        Integer variantIndex;
        if (BitPacker.isBitClear((short) flags, 2)) {
            variantIndex = Integer.valueOf(ValueReader.readInt(in));
        } else {
            // Example: a flags byte with bits 0 and 1 set skips both strings and reads one int,
            // giving empty paths and a boxed index.
            variantIndex = null;
        }

        return new ProjectComponentIdentity_1_3(buildPath, projectPath, variantIndex);

    }

}
