package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.BuildProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes a BuildProject as a flags byte, then buildPath (bit 0) and projectPath (bit 1), each
 * written only when its bit is clear.
 */
public class BuildProjectSerializer2 extends BaseEventSerializer {

    public BuildProject readBuildProject(ScanInput kin) {
        return readBuildProjectWithStrings(kin, new ArrayList<String>());
    }

    public void writeBuildProject(BuildProject value, ScanOutput kout) {
        writeBuildProjectWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeBuildProjectWithStrings(BuildProject event, ScanOutput out, Map<String, Integer> visitedStrings) {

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

    public static BuildProject readBuildProjectWithStrings(ScanInput in, List<String> visitedStrings) {

        // The flags byte must be read first. A set bit makes that path "" without consuming any
        // bytes.
        byte flags = ValueReader.readByte(in);

        String buildPath;
        if (BitPacker.isBitClear((short) flags, 0)) {
            buildPath = ValueReader.readString(in, visitedStrings);
        } else {
            buildPath = "";
        }

        String projectPath;
        if (BitPacker.isBitClear((short) flags, 1)) {
            // projectPath is read after buildPath, matching the writer and the string table order.
            projectPath = ValueReader.readString(in, visitedStrings);
        } else {
            projectPath = "";
        }

        return new BuildProject(buildPath, projectPath);

    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeBuildProject((BuildProject) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readBuildProject(kin);
    }

}
