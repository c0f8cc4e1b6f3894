/*
 * Encodes a component whose identity is always present and written inline right after the header,
 * followed by an optional enum selection reason and an optional list of int dependency ids. The
 * header covers only the two optional fields, so it has two bits, and read must take the identity
 * before testing them.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.Component_1_0;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ComponentSelectionReason_1;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.hasElements;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeEnum;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;

public class SelectionCodec {

    static void write(Component_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte bits = writeByte(packBits(isNotNull(event.selectionReason), hasElements(event.dependencies)), out);

        // identity must be non-null here, because it is written unconditionally and its runtime
        // class is looked up to choose the tag.
        ComponentIdentityCodec.write(event.identity, out, visitedStrings);
        if (isBitClear(bits, 0)) {
            writeEnum(event.selectionReason, out);
        }
        if (isBitClear(bits, 1)) {
            // Dependencies are written only when non-empty; an empty list costs no bytes and
            // decodes to an immutable empty list.
            writeDependencies(event.dependencies, out);
        }
    }

    /**
     * The count and the elements are both ints: [4, 6] becomes 2, 4, 6.
     */
    private static void writeDependencies(List<? extends Integer> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (int value : values) {
            writeInt(value, out);
        }
    }

    static Component_1_0 read(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);
        ComponentIdentity identity = ComponentIdentityCodec.read(in, visitedStrings);
        // selectionReason is stored by enum position, so the order of ComponentSelectionReason_1
        // constants is part of the format.
        ComponentSelectionReason_1 selectionReason = isBitClear(bits, 0) ? ValueReader.readEnum(ComponentSelectionReason_1.values(), in) : null;
        // This data follows the identity's bytes, which ComponentIdentityCodec.read has already
        // consumed.
        List<Integer> dependencies = isBitClear(bits, 1) ? ValueReader.readList(() -> ValueReader.readInt(in), in) : Collections.emptyList();
        return new Component_1_0(identity, selectionReason, dependencies);
    }

}
