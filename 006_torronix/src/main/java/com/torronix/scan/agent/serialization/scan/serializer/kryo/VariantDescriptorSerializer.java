/*
 * Writes a UnknownTypeComponentIdentity_1_1 as a header byte, then displayName, className and
 * variant as flagged, and reads it back in that order. The caller supplies the string table, so
 * the two strings share entries with the rest of the enclosing record.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_1;

import java.util.List;
import java.util.Map;

public class VariantDescriptorSerializer {

    static void writeFields(UnknownTypeComponentIdentity_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The header byte flags which of the following fields are written.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.displayName),
            SerializationHelper.isNonEmpty(event.className),
            SerializationHelper.isNotNull(event.variant)
        ), out);

        // Bits 0 and 1 are tested before bit 2, so the strings precede variant in the stream.
        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeString(event.displayName, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(event.className, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 2)) {
            // variant is a boxed Long written with writeLong and matched by readLong below;
            // IndexedDescriptorSerializer carries an int index in the same slot instead.
            SerializationHelper.writeLong(event.variant, out);
        }
    }

    static UnknownTypeComponentIdentity_1_1 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = DeserializationHelper.readByte(in);

        String displayName = BitPacker.isBitClear((short) header, 0) ? DeserializationHelper.readString(in, visitedStrings) : "";
        String className = BitPacker.isBitClear((short) header, 1) ? DeserializationHelper.readString(in, visitedStrings): "";
        // Absent strings read back as "" and an absent variant as null.
        Long variant = BitPacker.isBitClear((short) header, 2) ? DeserializationHelper.readLong(in): null;

        return new UnknownTypeComponentIdentity_1_1(displayName, className, variant);
    }
}
