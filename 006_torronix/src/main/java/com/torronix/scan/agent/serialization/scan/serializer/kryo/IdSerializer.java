/*
 * Writes a when-ready execution finished event as nothing but its id, and reads it back the same
 * way, with no header byte.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdSerializer extends BaseEventSerializer {
    public com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionFinished_1_0 readEvent(ScanInput in) {
        return read(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionFinished_1_0 event, ScanOutput out) {
        write(event, out, new HashMap<String, Integer>());
    }

    /**
     * No header byte is written, so the id is emitted even when it is 0, and the reader must read
     * a long unconditionally.
     */
    public static void write(com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteSupport.writeLong(event.id, out);
    }

    /**
     * Reads the long straight away, so the stream must start at this event's id and not at a flag
     * byte. The string table is ignored.
     */
    public static com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionFinished_1_0 read(ScanInput in, List<String> visitedStrings) {
        final long id = ReadSupport.readLong(in);
        return new com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionFinished_1_0(id);
    }

    @Override
    public void write(Object value, ScanOutput out) {
        write((com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionFinished_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
