/*
 * Handles ProjectsEvaluated_1_0, an event with no fields. Writing emits no bytes and reading
 * consumes none, returning a new instance on each call. The typed and untyped methods follow the
 * same readEvent, writeEventBody and readEventBody shape as the field-carrying serializers.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.eventmodel.ProjectsEvaluated_1_0;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmptyEventSerializer2 extends BaseEventSerializer {

    public ProjectsEvaluated_1_0 readEvent(ScanInput in) {
        return readEventBody(in, new ArrayList<String>());
    }

    public void writeEvent(ProjectsEvaluated_1_0 value, ScanOutput out) {
        writeEventBody(value, out, new HashMap<String, Integer>());
    }

    /**
     * The body is empty, so the stream position is unchanged and the next value starts exactly
     * where this event began; readEventBody must likewise read nothing.
     */
    public static void writeEventBody(ProjectsEvaluated_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {

    }

    public static ProjectsEvaluated_1_0 readEventBody(ScanInput in, List<String> visitedStrings) {
        return new ProjectsEvaluated_1_0();
    }

    @Override
    public void write(Object value, ScanOutput out) {
        // The cast still runs, so a value of the wrong class fails with ClassCastException even
        // though no data is written.
        writeEvent((ProjectsEvaluated_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
