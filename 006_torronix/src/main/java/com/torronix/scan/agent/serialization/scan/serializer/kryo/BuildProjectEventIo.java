/*
 * Package-level static helpers that read and write a ProjectComponentIdentity_1_1 as part of a
 * larger record, using the caller's string table instead of starting their own.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_1;

import java.util.List;
import java.util.Map;

/**
 * Helpers for ProjectComponentIdentity_1_1: a flags byte, then buildPath (bit 0) and projectPath
 * (bit 1), each written only when its bit is clear.
 */
public class BuildProjectEventIo {

    static void writeBuildProjectEvent(ProjectComponentIdentity_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // The writer branches on the value that writeByte returns, so it tests exactly the byte it
        // put on the stream.
        byte flags = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.buildPath),
            SerializationHelper.isNonEmpty(event.projectPath)
        ), out);

        if (BitPacker.isBitClear((short) flags, 0)) {
            SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 1)) {
            SerializationHelper.writeString(event.projectPath, out, visitedStrings);
        }

    }

    static ProjectComponentIdentity_1_1 readBuildProjectEvent(ScanInput in, List<String> visitedStrings) {

        byte flags = ValueReader.readByte(in);

        String buildPath;
        if (BitPacker.isBitClear((short) flags, 0)) {
            buildPath = ValueReader.readString(in, visitedStrings);
        } else {
            // With bit 0 set nothing was written for buildPath, so readString is skipped and the
            // stream stays lined up on projectPath. The field becomes the empty string.
            buildPath = "";
        }

        String projectPath;
        if (BitPacker.isBitClear((short) flags, 1)) {
            projectPath = ValueReader.readString(in, visitedStrings);
        } else {
            // Bit 1 follows the same rule. A byte with both bits set uses one byte in total and
            // gives two empty strings.
            projectPath = "";
        }

        return new ProjectComponentIdentity_1_1(buildPath, projectPath);

    }

}
