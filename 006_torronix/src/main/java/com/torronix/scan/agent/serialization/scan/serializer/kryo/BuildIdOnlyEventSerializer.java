/*
 * Serializes a ProjectsLoadedExecutionFinished_1_0 event as one mandatory long id and nothing
 * else, with no header or flags. The typed readEvent and writeEvent start new string state per
 * event and delegate to static body methods that nested callers can reuse with shared state. The
 * overridden write and read bridge to the untyped BaseEventSerializer interface.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeLong;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectsLoadedExecutionFinished_1_0;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildIdOnlyEventSerializer extends BaseEventSerializer {

    public ProjectsLoadedExecutionFinished_1_0 readEvent(ScanInput in) {
        return readEventBody(in, new ArrayList<String>());
    }

    public void writeEvent(ProjectsLoadedExecutionFinished_1_0 value, ScanOutput out) {
        writeEventBody(value, out, new HashMap<String, Integer>());
    }

    /**
     * No presence check is made: an id of 0 still costs a full long, which keeps the layout fixed
     * so the reader can take one long unconditionally.
     */
    public static void writeEventBody(ProjectsLoadedExecutionFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // id: long (mandatory)
        writeLong(event.id, out);
    }

    public static ProjectsLoadedExecutionFinished_1_0 readEventBody(ScanInput in, List<String> visitedStrings) {
        // id: long (mandatory)
        long id = readLong(in);
        return new ProjectsLoadedExecutionFinished_1_0(id);
    }

    @Override
    public void write(Object value, ScanOutput out) {
        // Passing an object of another class throws ClassCastException; passing null reaches
        // writeEventBody and fails with NullPointerException on event.id.
        writeEvent((ProjectsLoadedExecutionFinished_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
