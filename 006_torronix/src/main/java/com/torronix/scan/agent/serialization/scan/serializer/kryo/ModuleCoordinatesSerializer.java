/*
 * Encodes ModuleComponentIdentity_1_0, made of a group, a module and a version, as a three-bit
 * header followed by whichever of the strings are non-empty. These static helpers are
 * package-private and work with the caller's stream and string table. Skipped strings come back as
 * "".
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_0;

import java.util.List;
import java.util.Map;

public class ModuleCoordinatesSerializer {

    static void writeFields(ModuleComponentIdentity_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit order is 0 group, 1 module and 2 version; empty strings cost only their header bit.
        byte bits = ValueWriter.writeByte(BitFlags.packBits(ValueWriter.isNonEmpty(event.group), ValueWriter.isNonEmpty(event.module), ValueWriter.isNonEmpty(event.version)), out);

        if (BitFlags.isBitClear(bits, 0)) {
            ValueWriter.writeString(event.group, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 1)) {
            ValueWriter.writeString(event.module, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 2)) {
            ValueWriter.writeString(event.version, out, visitedStrings);
        }
    }

    static ModuleComponentIdentity_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);

        // Each part defaults to "" and never to null, so a coordinate with an empty version
        // decodes the same as one whose version was never set.
        String group = BitFlags.isBitClear(bits, 0)
                ? ValueReader.readString(in, visitedStrings)
                : "";
        String module = BitFlags.isBitClear(bits, 1)
                ? ValueReader.readString(in, visitedStrings)
                : "";
        String version = BitFlags.isBitClear(bits, 2)
                ? ValueReader.readString(in, visitedStrings)
                : "";

        return new ModuleComponentIdentity_1_0(group, module, version);
    }
    
}
