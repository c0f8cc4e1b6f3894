/*
 * Stores an AnnotationProcessorExecutionData_1_0 as an element count followed by each execution,
 * with no header byte. Each element is encoded by TaskDurationIo, and readFields decodes it with
 * the same helper through the element supplier it passes to ValueReader.readList.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.AnnotationProcessorExecution_1_0;
import com.torronix.scan.eventmodel.AnnotationProcessorExecutionData_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecutionsSerializer extends BaseEventSerializer<AnnotationProcessorExecutionData_1_0> {
    @Override
    public AnnotationProcessorExecutionData_1_0 read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(AnnotationProcessorExecutionData_1_0 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(AnnotationProcessorExecutionData_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        writeList(event.executions, out);
    }

    /**
     * The size goes first so the reader knows how many elements follow; an empty list is just the
     * count 0. TaskDurationIo receives only the stream, not visitedStrings.
     */
    private static void writeList(List<? extends AnnotationProcessorExecution_1_0> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (AnnotationProcessorExecution_1_0 value : values) {
            TaskDurationIo.writeTaskDuration(value, out);
        }
    }

    public static AnnotationProcessorExecutionData_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        // The lambda captures in, so each element is read from the same stream directly after the
        // count.
        List<AnnotationProcessorExecution_1_0> executions = ValueReader.readList(() -> TaskDurationIo.readTaskDuration(in), in);
        return new AnnotationProcessorExecutionData_1_0(executions);
    }
}
