/*
 * Serializes ProjectsLoaded_1_0, which carries no data: its body writes zero bytes and the reader
 * builds a fresh instance without touching the input. The wrapper methods keep the common shape of
 * per-event string state plus static body methods used across these serializers.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.eventmodel.ProjectsLoaded_1_0;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmptyStatusEventSerializer extends BaseEventSerializer {

    public ProjectsLoaded_1_0 readEvent(ScanInput in) {
        return readEventBody(in, new ArrayList<String>());
    }

    public void writeEvent(ProjectsLoaded_1_0 value, ScanOutput out) {
        writeEventBody(value, out, new HashMap<String, Integer>());
    }

    /**
     * Nothing is written, so this event occupies no bytes of its own; the matching readEventBody
     * consumes none, keeping both sides aligned.
     */
    public static void writeEventBody(ProjectsLoaded_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {

    }

    public static ProjectsLoaded_1_0 readEventBody(ScanInput in, List<String> visitedStrings) {
        return new ProjectsLoaded_1_0();
    }

    @Override
    public void write(Object value, ScanOutput out) {
        // Only a ProjectsLoaded_1_0 passes this cast; any other object throws ClassCastException.
        writeEvent((ProjectsLoaded_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
