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
import com.torronix.scan.model.event.ProjectTreeEvent;
import com.torronix.scan.model.event.project.ProjectNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a ProjectTreeEvent as one header byte, then only the fields the header marks present:
 * root project name first, then the project nodes.
 */
public class ProjectTreeEventSerializer extends BaseEventSerializer {

    /**
     * Starts an empty string table for each event, so string back-references never reach across
     * events read this way.
     */
    public ProjectTreeEvent readEvent(ScanInput in) {
        return readEventBody(in, new ArrayList<String>());
    }

    /**
     * Starts from an empty string table, as readEvent does; both sides must begin empty or their
     * string indices drift apart.
     */
    public void writeEvent(ProjectTreeEvent value, ScanOutput out) {
        writeEventBody(value, out, new HashMap<String, Integer>());
    }

    public static void writeEventBody(ProjectTreeEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // header
        short header = packBits(isNonEmpty(event.rootProjectName), isNonEmpty(event.projects));
        // The tests below use the value writeByte returns, not the packed one.
        header = writeByte(header, out);

        // rootProjectName: String (optional)
        if (isBitClear(header, 0)) writeString(event.rootProjectName, out, visitedStrings);

        // projects: List<ProjectNode> (optional)
        if (isBitClear(header, 1)) writeProjects(event.projects, out, visitedStrings);
    }

    /**
     * Writes the count, then each node in list order; the reader rebuilds the list in that same
     * order.
     */
    private static void writeProjects(List<? extends ProjectNode> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        writeInt(values.size(), out);
        for (ProjectNode value : values) ProjectNodeSerializer.writeEvent(value, out, visitedStrings);
    }

    /**
     * Reads in the same order the writer emits, and a clear bit means the field follows. An absent
     * name comes back as "" and absent projects as an empty list, never null.
     */
    public static ProjectTreeEvent readEventBody(ScanInput in, List<String> visitedStrings) {
        short header = readByte(in);
        // rootProjectName: String (optional)
        String rootProjectName = isBitClear(header, 0) ? readString(in, visitedStrings) : "";
        // projects: List<ProjectNode> (optional)
        List<ProjectNode> projects = isBitClear(header, 1) ? readList(() -> ProjectNodeSerializer.readEvent(in, visitedStrings), in) : Collections.<ProjectNode>emptyList();
        return new ProjectTreeEvent(rootProjectName, projects);
    }

    @Override
    public void write(Object value, ScanOutput out) {
        // Any other type fails here with ClassCastException.
        writeEvent((ProjectTreeEvent) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
