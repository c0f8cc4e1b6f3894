/*
 * Encodes ModuleComponentIdentity_1_1, which holds group, module and version strings plus a
 * nullable long variant. A four-bit header records presence, and only the present values follow,
 * in the same order. Absent strings decode to "", and an absent variant decodes to null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_1;

import java.util.List;
import java.util.Map;

public class ModuleVersionIdSerializer {

    static void writeFields(ModuleComponentIdentity_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // As with the other coordinate serializers, empty strings are skipped; the variant is
        // skipped only when it is null, so 0 is kept.
        byte bits = ValueWriter.writeByte(BitFlags.packBits(ValueWriter.isNonEmpty(event.group), ValueWriter.isNonEmpty(event.module), ValueWriter.isNonEmpty(event.version), ValueWriter.isNotNull(event.variant)), out);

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
            // Reached only for a non-null variant, so unboxing for writeLong is guarded by the
            // header check above.
            ValueWriter.writeLong(event.variant, out);
        }
    }

    static ModuleComponentIdentity_1_1 readFields(ScanInput in, List<String> visitedStrings) {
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
        // The reader pairs this with readLong; a missing variant stays null rather than becoming
        // 0L.
        Long variant = BitFlags.isBitClear(bits, 3)
                ? ValueReader.readLong(in)
                : null;

        return new ModuleComponentIdentity_1_1(group, module, version, variant);
    }
}
