/*
 * Serializes the version 1.0 event for a finished resolution: a three-flag header, an optional
 * long id, two optional strings, and then the nested result. DependencyResultSerializer writes
 * that result using the same string table. Because the result always follows the header-gated
 * fields, readEventFrom must finish the id and both strings before handing the stream to
 * DependencyResultSerializer.readResult.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationSerializer extends BaseEventSerializer {

    public void writeEvent(com.torronix.scan.eventmodel.ConfigurationResolutionFinished_1_0 event, ScanOutput output) {
        writeEventStrings(event, output, new HashMap<String, Integer>());
    }

    public static void writeEventStrings(com.torronix.scan.eventmodel.ConfigurationResolutionFinished_1_0 event, ScanOutput output, Map<String, Integer> stringTable) {
        // Both strings are gated by isNonEmpty here, unlike the start event, so a skipped body
        // decodes as "" rather than null.
        short head = BitPacker.packBits(
                SerializationHelper.isNonZero(event.id),
                SerializationHelper.isNonEmpty(event.projectPath),
                SerializationHelper.isNonEmpty(event.configurationName)
        );
        head = SerializationHelper.writeByte(head, output);
        if( BitPacker.isBitClear(head, 0) ) {
            SerializationHelper.writeLong(event.id, output);
        }
        if( BitPacker.isBitClear(head, 1) ) {
            SerializationHelper.writeString(event.projectPath, output, stringTable);
        }
        if( BitPacker.isBitClear(head, 2) ) {
            SerializationHelper.writeString(event.configurationName, output, stringTable);
        }
        // The result is written unconditionally and receives this event's table, so string indexes
        // inside components and dependencies share one numbering with projectPath and
        // configurationName.
        DependencyResultSerializer.writeResult(event.result, output, stringTable);
    }

    public static com.torronix.scan.eventmodel.ConfigurationResolutionFinished_1_0 readEventFrom(ScanInput input, final List<String> stringTable) {
        short head = ValueReader.readByte(input);
        // An id of 0 has no body and reads back as 0.
        final long id = BitPacker.isBitClear(head, 0) ? ValueReader.readLong(input) : 0;
        final String projectPath = BitPacker.isBitClear(head, 1) ? ValueReader.readString(input, stringTable) : "";
        final String configurationName = BitPacker.isBitClear(head, 2) ? ValueReader.readString(input, stringTable) : "";
        // Passes the reader's table on, so indexes inside the nested result resolve against the
        // same list that holds the strings already read.
        final com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_1_0 result = DependencyResultSerializer.readResult(input, stringTable);
        return new com.torronix.scan.eventmodel.ConfigurationResolutionFinished_1_0(
                id,
                projectPath,
                configurationName,
                result
        );
    }

    @Override
    public void write(Object data, ScanOutput output) {
        writeEvent((com.torronix.scan.eventmodel.ConfigurationResolutionFinished_1_0) data, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readEvent(input);
    }

    public com.torronix.scan.eventmodel.ConfigurationResolutionFinished_1_0 readEvent(ScanInput input) {
        return readEventFrom(input, new ArrayList<String>());
    }

}
