/*
 * Encodes ModuleComponentIdentity_1_2, which holds group, module and version strings plus a
 * nullable int variant index. A four-bit header records which values are present, and only those
 * values follow. Skipped strings decode to "", and a skipped index decodes to null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_2;

import java.util.List;
import java.util.Map;

public class ModuleVariantSerializer {

    static void writeFields(ModuleComponentIdentity_1_2 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The three strings are skipped when empty, but bit 3 only tests variantIdx for null, so
        // an index of 0 is still written.
        byte bits = ValueWriter.writeByte(BitFlags.packBits(ValueWriter.isNonEmpty(event.group), ValueWriter.isNonEmpty(event.module), ValueWriter.isNonEmpty(event.version), ValueWriter.isNotNull(event.variantIdx)), out);

        if (BitFlags.isBitClear(bits, 0)) {
            ValueWriter.writeString(event.group, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 1)) {
            ValueWriter.writeString(event.module, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 2)) {
            ValueWriter.writeString(event.version, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 3)) {
            // Only reached when variantIdx is not null, so unboxing it for writeInt cannot throw
            // here.
            ValueWriter.writeInt(event.variantIdx, out);
        }
    }

    static ModuleComponentIdentity_1_2 readFields(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);

        String group = BitFlags.isBitClear(bits, 0)
                ? ValueReader.readString(in, visitedStrings)
                : "";
        String module = BitFlags.isBitClear(bits, 1)
                ? ValueReader.readString(in, visitedStrings)
                : "";
        String version = BitFlags.isBitClear(bits, 2)
                ? ValueReader.readString(in, visitedStrings)
                : "";
        // null, not 0, marks a missing index, which keeps index 0 distinct from "no variant" after
        // a round trip.
        Integer variantIdx = BitFlags.isBitClear(bits, 3)
                ? ValueReader.readInt(in)
                : null;
        return new ModuleComponentIdentity_1_2(group, module, version, variantIdx);
    }
}
