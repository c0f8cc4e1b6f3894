/*
 * Converts a MavenTopLevelProjectStructure to and from the scan stream. The stream holds a
 * one-byte presence header for the top-level project name and the project list, then only the
 * fields the header marks, in header order. The project list is a count followed by one
 * ProjectSerializer record per node, and those records share this call's string table. Each public
 * entry point starts a fresh string table, so strings are never shared between two structures. The
 * reader must test the same bits in the same order as the writer, or every later field would be
 * read from the wrong offset.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenTopLevelProjectStructure;
import com.torronix.scan.model.buildevent.project.ProjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildProjectSerializer extends BaseEventSerializer {

    public MavenTopLevelProjectStructure readBuildProject(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readBuildProjectFields(kin, visitedStrings);
    }

    public void writeBuildProject(MavenTopLevelProjectStructure value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeBuildProjectFields(value, kout, visitedStrings);
    }




    public static void writeBuildProjectFields(MavenTopLevelProjectStructure event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                (SerializationHelper.isNonEmpty(event.topLevelProjectName)),
                (SerializationHelper.isNonEmpty(event.projects))), out);


        // Fields are appended in bit order, 0 then 1, and readBuildProjectFields consumes them in
        // that same order.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeString(event.topLevelProjectName, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            writeProjectList(event.projects, out, visitedStrings);
        }

    }

    /**
     * Writes the element count first and then each node, so ValueReader.readList on the reading
     * side knows how many ProjectSerializer records follow.
     */
    private static void writeProjectList(List<? extends ProjectNode> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (ProjectNode value : values) {
            ProjectSerializer.writeProject(value, out, visitedStrings);
        }
    }

    public static MavenTopLevelProjectStructure readBuildProjectFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);

        // Omitted fields come back as defaults: the empty string for the name and
        // Collections.emptyList(), which is immutable, for the projects.
        String topLevelProjectName = BitPacker.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        List<ProjectNode> projects = BitPacker.isBitClear(header, 1) ? ValueReader.readList(() -> ProjectSerializer.readProject(in, visitedStrings), in) : Collections.emptyList();


        return new MavenTopLevelProjectStructure(
                topLevelProjectName,
                projects);
    }


    @Override
    public void write(Object value, ScanOutput kout) {
        writeBuildProject((MavenTopLevelProjectStructure) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readBuildProject(kin);
    }
}
