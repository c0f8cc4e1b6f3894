/*
 * Handles an event type with no fields. Writing emits no bytes, and reading consumes none and
 * builds a new TaskGraphCalculationStarted_1_0.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_0;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmptyEventSerializer4 extends BaseEventSerializer {
    public TaskGraphCalculationStarted_1_0 readEvent(ScanInput in) {
        return read(in, new ArrayList<String>());
    }

    public void write(TaskGraphCalculationStarted_1_0 event, ScanOutput out) {
        write(event, out, new HashMap<String, Integer>());
    }

    /**
     * Not even a header byte is written, so the matching read must not read one. The string table
     * is left untouched.
     */
    public static void write(TaskGraphCalculationStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
    }

    /**
     * Each call returns a fresh instance and leaves the input position unchanged.
     */
    public static TaskGraphCalculationStarted_1_0 read(ScanInput in, List<String> visitedStrings) {
        return new TaskGraphCalculationStarted_1_0();
    }

    @Override
    public void write(Object value, ScanOutput out) {
        write((TaskGraphCalculationStarted_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
