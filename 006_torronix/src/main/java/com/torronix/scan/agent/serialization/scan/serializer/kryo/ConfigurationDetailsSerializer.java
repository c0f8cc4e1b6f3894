/*
 * Serializes the event that starts a configuration resolution as one header byte of six flags,
 * then an optional long id and up to three optional strings written through a string table. Four
 * flags decide whether a body follows, while visible and transitive travel in the header alone.
 * The instance methods wrap the static pair with a fresh table for each event. writeEventStrings
 * and readEventFrom take the table from their caller instead.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationDetailsSerializer extends BaseEventSerializer {

    public void writeEvent(com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_0 event, ScanOutput output) {
        // A new table on each call means string entries never carry over between two events
        // written this way; readEvent likewise starts from an empty list.
        writeEventStrings(event, output, new HashMap<String, Integer>());
    }

    /**
     * The writer's Map<String, Integer> and the reader's List<String> are the two sides of one
     * table, so writes and reads must pass through the same strings in the same order.
     */
    public static void writeEventStrings(com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_0 event, ScanOutput output, Map<String, Integer> stringTable) {
        // visible and transitive live only in header bits 4 and 5
        short head = BitPacker.packBits(
                SerializationHelper.isNonZero(event.id),
                SerializationHelper.isNotNull(event.projectPath),
                SerializationHelper.isNonEmpty(event.configurationName),
                SerializationHelper.isNotNull(event.description),
                SerializationHelper.isTrue(event.visible),
                SerializationHelper.isTrue(event.transitive)
        );
        head = SerializationHelper.writeByte(head, output);
        if( BitPacker.isBitClear(head, 0) ) {
            SerializationHelper.writeLong(event.id, output);
        }
        if( BitPacker.isBitClear(head, 1) ) {
            // projectPath and description are gated by isNotNull, so an empty string still gets a
            // body, whereas configurationName is gated by isNonEmpty.
            SerializationHelper.writeString(event.projectPath, output, stringTable);
        }
        if( BitPacker.isBitClear(head, 2) ) {
            SerializationHelper.writeString(event.configurationName, output, stringTable);
        }
        if( BitPacker.isBitClear(head, 3) ) {
            SerializationHelper.writeString(event.description, output, stringTable);
        }
    }

    public static com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_0 readEventFrom(ScanInput input, final List<String> stringTable) {
        short head = ValueReader.readByte(input);
        final long id = BitPacker.isBitClear(head, 0) ? ValueReader.readLong(input) : 0;
        // Absent projectPath and description decode as null, matching isNotNull on the write side,
        // while an absent configurationName decodes as "".
        final String projectPath = BitPacker.isBitClear(head, 1) ? ValueReader.readString(input, stringTable) : null;
        final String configurationName = BitPacker.isBitClear(head, 2) ? ValueReader.readString(input, stringTable) : "";
        final String description = BitPacker.isBitClear(head, 3) ? ValueReader.readString(input, stringTable) : null;
        // Both booleans come from the header with no body read; a clear bit decodes as true.
        final boolean visible = BitPacker.isBitClear(head, 4);
        final boolean transitive = BitPacker.isBitClear(head, 5);
        return new com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_0(
                id,
                projectPath,
                configurationName,
                description,
                visible,
                transitive
        );
    }

    @Override
    public void write(Object data, ScanOutput output) {
        // The cast throws ClassCastException when data is any other event type.
        writeEvent((com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_0) data, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readEvent(input);
    }

    public com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_0 readEvent(ScanInput input) {
        return readEventFrom(input, new ArrayList<String>());
    }

}
