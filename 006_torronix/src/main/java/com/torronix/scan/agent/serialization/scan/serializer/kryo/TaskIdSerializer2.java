/*
 * Round-trips a PluginApplicationFinished_1_0 as one long id. The top-level methods still create a
 * string collection to fit the field-method signatures used by the other serializers, but neither
 * field method touches it.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a PluginApplicationFinished_1_0 as its bare id, with no header byte.
 */
public class TaskIdSerializer2 extends BaseEventSerializer {

    public com.torronix.scan.eventmodel.PluginApplicationFinished_1_0 readTaskId(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readTaskIdFields(kin, visitedStrings);
    }

    public void writeTaskId(com.torronix.scan.eventmodel.PluginApplicationFinished_1_0 value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeTaskIdFields(value, kout, visitedStrings);
    }

    /**
     * No header, so even id 0 is written in full. The event carries no strings, so visitedStrings
     * is unused.
     */
    public static void writeTaskIdFields(com.torronix.scan.eventmodel.PluginApplicationFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        ValueWriter.writeLong(event.id, out);

    }


    public static com.torronix.scan.eventmodel.PluginApplicationFinished_1_0 readTaskIdFields(ScanInput in, List<String> visitedStrings) {
        // Exactly one long is read with nothing before it, mirroring writeTaskIdFields. The stream
        // position advances only by that id.
        long id = ValueReader.readLong(in);
        return new com.torronix.scan.eventmodel.PluginApplicationFinished_1_0(id);

    }

    @Override
    public void writeObject(Object value, ScanOutput kout) {
        writeTaskId((com.torronix.scan.eventmodel.PluginApplicationFinished_1_0) value, kout);
    }

    @Override
    public Object readObject(ScanInput kin) {
        // Entry point for the shared serializer interface; it simply delegates to readTaskId.
        return readTaskId(kin);
    }
}
