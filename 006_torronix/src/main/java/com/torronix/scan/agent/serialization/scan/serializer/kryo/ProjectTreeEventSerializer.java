/*
 * Encodes and decodes a ProjectStructure_1_0 whose elements are Project_2_0 nodes. The root
 * project name and each node's strings go through one string map on write and one list on read,
 * created per event by writeEvent and readEvent and passed down to ProjectNodeSerializer. Writer
 * and reader must therefore touch strings in the same order: root name first, then each node in
 * list order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readList;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.isNonEmpty;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectStructure_1_0;
import com.torronix.scan.eventmodel.project.Project_2_0;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a ProjectStructure_1_0 as one header byte, then only the fields the header marks present:
 * root project name first, then the project nodes.
 */
public class ProjectTreeEventSerializer extends BaseEventSerializer {

    public ProjectStructure_1_0 readEvent(ScanInput in) {
        return readEventBody(in, new ArrayList<String>());
    }

    public void writeEvent(ProjectStructure_1_0 value, ScanOutput out) {
        writeEventBody(value, out, new HashMap<String, Integer>());
    }

    public static void writeEventBody(ProjectStructure_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // header
        short header = packBits(isNonEmpty(event.rootProjectName), isNonEmpty(event.projects));
        // The checks below test the byte writeByte returns, matching what the reader receives from
        // readByte.
        header = writeByte(header, out);

        // rootProjectName: String (optional)
        if (isBitClear(header, 0)) writeString(event.rootProjectName, out, visitedStrings);

        // projects: List<Project_2_0> (optional)
        if (isBitClear(header, 1)) writeProjects(event.projects, out, visitedStrings);
    }

    /**
     * Writes the node count, then each node with its own header byte and fields, so two nodes
     * become count, header, fields, header, fields; readList on the reading side consumes the same
     * shape.
     */
    private static void writeProjects(List<? extends Project_2_0> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        writeInt(values.size(), out);
        for (Project_2_0 value : values) ProjectNodeSerializer.writeEvent(value, out, visitedStrings);
    }

    public static ProjectStructure_1_0 readEventBody(ScanInput in, List<String> visitedStrings) {
        // Nothing may be read before the header; when bit 1 is not clear no node bytes are
        // consumed and projects is an immutable empty list.
        short header = readByte(in);
        // rootProjectName: String (optional)
        String rootProjectName = isBitClear(header, 0) ? readString(in, visitedStrings) : "";
        // projects: List<Project_2_0> (optional)
        List<Project_2_0> projects = isBitClear(header, 1) ? readList(() -> ProjectNodeSerializer.readEvent(in, visitedStrings), in) : Collections.<Project_2_0>emptyList();
        return new ProjectStructure_1_0(rootProjectName, projects);
    }

    @Override
    public void write(Object value, ScanOutput out) {
        // A ClassCastException is raised for anything other than a ProjectStructure_1_0.
        writeEvent((ProjectStructure_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
