/*
 * Encodes a Component as a one-byte bitmap, an optional int identity and an optional list of
 * dependency ints, written as a count followed by each value. No string table is involved.
 * readFields restores an absent identity as 0 and absent dependencies as an empty list.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.maven.resolution.Component;
import java.util.Collections;
import java.util.List;

/**
 * Serializer implementation for a {@link com.torronix.scan.maven.resolution.Component} event.
 */
@SuppressWarnings("CodeBlock2Expr")
public class ComponentSerializer {

    static void writeFields(Component event, ScanOutput output) {
        byte bitmap = BitPacker.packBits(
            ValueWriter.isNonZero(event.identity),
            ValueWriter.isNonEmpty(event.dependencies)
        );
        bitmap = ValueWriter.writeByte(bitmap, output);

        if (BitPacker.isBitClear(bitmap, 0)) {
            ValueWriter.writeInt(event.identity, output);
        }
        if (BitPacker.isBitClear(bitmap, 1)) {
            List<Integer> ints = event.dependencies;
            writeDependencies(ints, output);
        }
    }

    /**
     * The count goes first so the readList call in readFields knows how many ints follow; an empty
     * list writes only 0.
     */
    private static void writeDependencies(List<? extends Integer> ints, ScanOutput output) {
        ValueWriter.writeInt(ints.size(), output);
        for (Integer i : ints) {
            ValueWriter.writeInt(i, output);
        }
    }

    static Component readFields(ScanInput input) {
        short bitmap = ValueReader.readByte(input);

        int identity = BitPacker.isBitClear(bitmap, 0) ? ValueReader.readInt(input) : 0;
        // Absent dependencies become Collections.emptyList(), which is immutable, so callers
        // cannot add to the list returned in that case.
        List<Integer> dependencies = BitPacker.isBitClear(bitmap, 1) ? ValueReader.readList(() -> {
            return ValueReader.readInt(input);
        }, input) : Collections.<Integer>emptyList();

        return new Component(identity, dependencies);
    }

}
