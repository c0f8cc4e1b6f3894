/*
 * Encodes a ProjectStructure_1_1 as a header byte with rootProjectName at bit 0 and projects at
 * bit 1, followed by only the fields whose bit is clear. Each project goes through
 * ProjectDetailSerializer with the same string map or list, so one per-event string state covers
 * the root name and every project. readEvent and writeEvent create that state; the static body
 * methods accept state from an enclosing serializer.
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
import com.torronix.scan.eventmodel.ProjectStructure_1_1;
import com.torronix.scan.eventmodel.project.Project_2_1;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Same layout as ProjectTreeEventSerializer, but each element is a Project_2_1, which carries
 * more fields per project.
 */
public class ProjectTreeDetailSerializer extends BaseEventSerializer {

    public ProjectStructure_1_1 readEvent(ScanInput in) {
        return readEventBody(in, new ArrayList<String>());
    }

    public void writeEvent(ProjectStructure_1_1 value, ScanOutput out) {
        writeEventBody(value, out, new HashMap<String, Integer>());
    }

    public static void writeEventBody(ProjectStructure_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // header
        short header = packBits(isNonEmpty(event.rootProjectName), isNonEmpty(event.projects));
        // Later decisions use the byte writeByte returns, so they match the byte the reader tests.
        header = writeByte(header, out);

        // rootProjectName: String (optional)
        if (isBitClear(header, 0)) writeString(event.rootProjectName, out, visitedStrings);

        // projects: List<Project_2_1> (optional)
        if (isBitClear(header, 1)) writeProjects((List<? extends Project_2_1>) event.projects, out, visitedStrings);
    }

    /**
     * The count comes first, then one self-contained element per project, each with its own header
     * byte; readList on the reading side relies on this count to know how many
     * ProjectDetailSerializer.readEvent calls to make.
     */
    private static void writeProjects(List<? extends Project_2_1> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        writeInt(values.size(), out);
        for (Project_2_1 value : values) ProjectDetailSerializer.writeEvent(value, out, visitedStrings);
    }

    public static ProjectStructure_1_1 readEventBody(ScanInput in, List<String> visitedStrings) {
        // The outer header must be consumed before the root name and projects; a projects bit that
        // is not clear yields an immutable empty list rather than null.
        short header = readByte(in);
        // rootProjectName: String (optional)
        String rootProjectName = isBitClear(header, 0) ? readString(in, visitedStrings) : "";
        // projects: List<Project_2_1> (optional)
        List<Project_2_1> projects = isBitClear(header, 1) ? readList(() -> ProjectDetailSerializer.readEvent(in, visitedStrings), in) : Collections.<Project_2_1>emptyList();
        return new ProjectStructure_1_1(rootProjectName, projects);
    }

    @Override
    public void write(Object value, ScanOutput out) {
        // Anything that is not a ProjectStructure_1_1 raises ClassCastException here.
        writeEvent((ProjectStructure_1_1) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
