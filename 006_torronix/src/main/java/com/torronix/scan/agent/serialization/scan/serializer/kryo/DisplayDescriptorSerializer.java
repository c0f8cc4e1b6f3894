/*
 * Turns a UnknownTypeComponentIdentity_1_0 into a header byte plus up to two strings, and back
 * again. writeFields and readFields test the same header bits in the same order, so the reader
 * consumes exactly the bytes the writer produced.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_0;

import java.util.List;
import java.util.Map;

public class DisplayDescriptorSerializer {

    /**
     * The visitedStrings map belongs to the caller, so strings already written elsewhere in the
     * same stream can be reused here.
     */
    static void writeFields(UnknownTypeComponentIdentity_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The header byte flags which of the following fields are written.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.displayName),
            SerializationHelper.isNonEmpty(event.className)
        ), out);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeString(event.displayName, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(event.className, out, visitedStrings);
        }
    }

    static UnknownTypeComponentIdentity_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = DeserializationHelper.readByte(in);

        // When the header bit skips a field, that field comes back as "" rather than null.
        String displayName = BitPacker.isBitClear((short) header, 0) ? DeserializationHelper.readString(in, visitedStrings) : "";
        String className = BitPacker.isBitClear((short) header, 1) ? DeserializationHelper.readString(in, visitedStrings): "";

        return new UnknownTypeComponentIdentity_1_0(displayName, className);
    }
}
