/*
 * Converts a ProjectEvaluationStarted_1_1 to and from the stream using a two-bit flags byte. The
 * public entry points and the overridden read and write start with an empty string table, while
 * the static WithStrings methods reuse the caller's table. The field order, buildPath then
 * projectPath, and the bit numbers must stay the same in writer and reader.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectEvaluationStarted_1_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes a ProjectEvaluationStarted_1_1 as a flags byte, then buildPath (bit 0) and projectPath (bit 1), each
 * written only when its bit is clear.
 */
public class BuildProjectSerializer2 extends BaseEventSerializer {

    public ProjectEvaluationStarted_1_1 readBuildProject(ScanInput kin) {
        return readBuildProjectWithStrings(kin, new ArrayList<String>());
    }

    public void writeBuildProject(ProjectEvaluationStarted_1_1 value, ScanOutput kout) {
        writeBuildProjectWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeBuildProjectWithStrings(ProjectEvaluationStarted_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // The flags come from the return value of writeByte, so the branches below test the byte
        // that was actually written.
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

    public static ProjectEvaluationStarted_1_1 readBuildProjectWithStrings(ScanInput in, List<String> visitedStrings) {

        byte flags = ValueReader.readByte(in);

        String buildPath;
        if (BitPacker.isBitClear((short) flags, 0)) {
            buildPath = ValueReader.readString(in, visitedStrings);
        } else {
            // A set bit gives the empty string, never null, so callers of this reader always get
            // non-null paths.
            buildPath = "";
        }

        String projectPath;
        if (BitPacker.isBitClear((short) flags, 1)) {
            projectPath = ValueReader.readString(in, visitedStrings);
        } else {
            projectPath = "";
        }

        return new ProjectEvaluationStarted_1_1(buildPath, projectPath);

    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // Each call through this pair starts a new table, so its strings are not shared with other
        // records written this way.
        writeBuildProject((ProjectEvaluationStarted_1_1) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readBuildProject(kin);
    }

}
