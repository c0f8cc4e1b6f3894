/*
 * Writes a UnknownTypeComponentIdentity_1_2 as a header byte, then displayName, className and
 * variantIdx, each only when its header bit calls for it, and reads them back in that order. Bit
 * positions 0 to 2 follow the field order. The reader must check them in the same sequence because
 * the fields sit back to back with no tags.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_2;

import java.util.List;
import java.util.Map;

public class IndexedDescriptorSerializer {

    /**
     * Strings go through the shared visitedStrings table; the integer variantIdx does not.
     */
    static void writeFields(UnknownTypeComponentIdentity_1_2 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The header byte flags which of the following fields are written.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.displayName),
            SerializationHelper.isNonEmpty(event.className),
            SerializationHelper.isNotNull(event.variantIdx)
        ), out);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeString(event.displayName, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(event.className, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 2)) {
            // variantIdx is written with writeInt, and the reader pairs it with readIntValue;
            // changing one encoding without the other would shift every later byte.
            SerializationHelper.writeInt(event.variantIdx, out);
        }
    }

    static UnknownTypeComponentIdentity_1_2 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = DeserializationHelper.readByte(in);

        String displayName = BitPacker.isBitClear((short) header, 0) ? DeserializationHelper.readString(in, visitedStrings) : "";
        String className = BitPacker.isBitClear((short) header, 1) ? DeserializationHelper.readString(in, visitedStrings): "";
        // When bit 2 skips the field, variantIdx is null rather than 0.
        Integer variantIdx = BitPacker.isBitClear((short) header, 2) ? DeserializationHelper.readIntValue(in): null;

        return new UnknownTypeComponentIdentity_1_2(displayName, className, variantIdx);
    }
}
