/*
 * Serializes the version 3.0 event for a finished resolution as a long id that is always written,
 * followed by the int-based result that AttributeResultSerializer encodes. This level has no
 * header of its own, and no string table is passed to the nested result.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariantResultSerializer2 extends BaseEventSerializer {

    public void writeEvent(com.torronix.scan.eventmodel.ConfigurationResolutionFinished_3_0 event, ScanOutput output) {
        writeEventStrings(event, output, new HashMap<String, Integer>());
    }

    public static void writeEventStrings(com.torronix.scan.eventmodel.ConfigurationResolutionFinished_3_0 event, ScanOutput output, Map<String, Integer> stringTable) {
        // Writes the id first and always, even when it is 0; the nested result then adds its own
        // header byte.
        SerializationHelper.writeLong(event.id, output);
        AttributeResultSerializer.writeResult(event.result, output);
    }

    public static com.torronix.scan.eventmodel.ConfigurationResolutionFinished_3_0 readEventFrom(ScanInput input, final List<String> stringTable) {
        final long id = ValueReader.readLong(input);
        // Must come after readLong to mirror the write order, or the id's bytes would be taken as
        // the result header.
        final com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_3_0 result = AttributeResultSerializer.readResult(input);
        return new com.torronix.scan.eventmodel.ConfigurationResolutionFinished_3_0(
                id,
                result
        );
    }

    @Override
    public void write(Object data, ScanOutput output) {
        // The cast throws ClassCastException when data is any other event type.
        writeEvent((com.torronix.scan.eventmodel.ConfigurationResolutionFinished_3_0) data, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readEvent(input);
    }

    public com.torronix.scan.eventmodel.ConfigurationResolutionFinished_3_0 readEvent(ScanInput input) {
        return readEventFrom(input, new ArrayList<String>());
    }

}
