/*
 * Encodes a ProjectStructure_1_2: a header byte flags rootProjectName at bit 0 and projects at bit
 * 1, and only the flagged fields follow. Each project is handed to BuildProjectDetailSerializer
 * with the same string map or list, so the root name and the strings of every project share one
 * per-event state that writer and reader must build in identical order. readEvent and writeEvent
 * create that state; the static body methods let an enclosing serializer pass in its own.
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
import com.torronix.scan.eventmodel.ProjectStructure_1_2;
import com.torronix.scan.eventmodel.project.Project_2_2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header byte, optional root project name, optional list of Project_2_2. It has the same
 * shape as the other tree serializers, with a different element type.
 */
public class BuildProjectTreeSerializer extends BaseEventSerializer {

    public ProjectStructure_1_2 readEvent(ScanInput in) {
        return readEventBody(in, new ArrayList<String>());
    }

    public void writeEvent(ProjectStructure_1_2 value, ScanOutput out) {
        writeEventBody(value, out, new HashMap<String, Integer>());
    }

    public static void writeEventBody(ProjectStructure_1_2 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // header
        short header = packBits(isNonEmpty(event.rootProjectName), isNonEmpty(event.projects));
        // The conditions below are tested against the byte writeByte returns, which is what the
        // reader will test after readByte.
        header = writeByte(header, out);

        // rootProjectName: String (optional)
        if (isBitClear(header, 0)) writeString(event.rootProjectName, out, visitedStrings);

        // projects: List<Project_2_2> (optional)
        if (isBitClear(header, 1)) writeProjects((List<? extends Project_2_2>) event.projects, out, visitedStrings);
    }

    /**
     * The count goes first so the reader knows how many BuildProjectDetailSerializer.readEvent
     * calls to make. Each element then writes its own header, so the stream for a list of two
     * projects is count, header, fields, header, fields.
     */
    private static void writeProjects(List<? extends Project_2_2> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        writeInt(values.size(), out);
        for (Project_2_2 value : values) BuildProjectDetailSerializer.writeEvent(value, out, visitedStrings);
    }

    public static ProjectStructure_1_2 readEventBody(ScanInput in, List<String> visitedStrings) {
        // The outer header is read before anything else; when bit 1 is not clear the result holds
        // Collections.emptyList(), which is immutable, so callers cannot add projects to a decoded
        // empty structure.
        short header = readByte(in);
        // rootProjectName: String (optional)
        String rootProjectName = isBitClear(header, 0) ? readString(in, visitedStrings) : "";
        // projects: List<Project_2_2> (optional)
        List<Project_2_2> projects = isBitClear(header, 1) ? readList(() -> BuildProjectDetailSerializer.readEvent(in, visitedStrings), in) : Collections.<Project_2_2>emptyList();
        return new ProjectStructure_1_2(rootProjectName, projects);
    }

    @Override
    public void write(Object value, ScanOutput out) {
        // A ClassCastException is raised here for anything that is not a ProjectStructure_1_2.
        writeEvent((ProjectStructure_1_2) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
