package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.ExecutionEvent;
import com.torronix.scan.model.event.ExecutionsEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecutionsSerializer extends BaseEventSerializer<ExecutionsEvent> {
    @Override
    public ExecutionsEvent read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(ExecutionsEvent value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * The layout is an int count followed by one task duration per entry. The count goes first so
     * the reader knows how many entries follow. A null executions list throws at size().
     */
    public static void writeFields(ExecutionsEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
        writeList(event.executions, out);
    }

    private static void writeList(List<? extends ExecutionEvent> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (ExecutionEvent value : values) {
            TaskDurationIo.writeTaskDuration(value, out);
        }
    }

    public static ExecutionsEvent readFields(ScanInput in, List<String> visitedStrings) {
        List<ExecutionEvent> executions = ValueReader.readList(() -> TaskDurationIo.readTaskDuration(in), in);
        return new ExecutionsEvent(executions);
    }
}
