/*
 * Serializes the version 2.0 event for a finished resolution as a long id that is always written,
 * followed by the result that GraphResultSerializer encodes. This level has no header byte, so the
 * id is written even when it is 0. Neither the id nor the graph result goes through a string
 * table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultIdSerializer extends BaseEventSerializer {

    public void writeEvent(com.torronix.scan.eventmodel.ConfigurationResolutionFinished_2_0 event, ScanOutput output) {
        writeEventStrings(event, output, new HashMap<String, Integer>());
    }

    public static void writeEventStrings(com.torronix.scan.eventmodel.ConfigurationResolutionFinished_2_0 event, ScanOutput output, Map<String, Integer> stringTable) {
        // The id comes first, and GraphResultSerializer then writes its own header byte after it.
        SerializationHelper.writeLong(event.id, output);
        GraphResultSerializer.writeResult(event.result, output);
    }

    public static com.torronix.scan.eventmodel.ConfigurationResolutionFinished_2_0 readEventFrom(ScanInput input, final List<String> stringTable) {
        // Reads the long written by writeEventStrings before the nested result's header; swapping
        // these two reads would misread both.
        final long id = ValueReader.readLong(input);
        final com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_2_0 result = GraphResultSerializer.readResult(input);
        return new com.torronix.scan.eventmodel.ConfigurationResolutionFinished_2_0(
                id,
                result
        );
    }

    @Override
    public void write(Object data, ScanOutput output) {
        // The cast throws ClassCastException when data is any other event type.
        writeEvent((com.torronix.scan.eventmodel.ConfigurationResolutionFinished_2_0) data, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readEvent(input);
    }

    public com.torronix.scan.eventmodel.ConfigurationResolutionFinished_2_0 readEvent(ScanInput input) {
        return readEventFrom(input, new ArrayList<String>());
    }

}
