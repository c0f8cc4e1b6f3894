/*
 * Encodes a ComponentDependency as a one-byte bitmap followed by its present fields: three
 * optional ints, then the scope and type strings. It has no instance entry points; its
 * package-private static writeFields and readFields take the string table from their caller.
 * Strings here therefore share that caller's table and must be read in write order. The optional
 * flag is stored in bit 3 alone and never adds a payload.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.maven.resolution.ComponentDependency;
import java.util.List;
import java.util.Map;

/**
 * Serializer implementation for a {@link com.torronix.scan.maven.resolution.ComponentDependency} event.
 * Strings are written in intern form.
 */
public class ComponentDependencySerializer {

    static void writeFields(ComponentDependency event, ScanOutput output, Map<String, Integer> visitedStrings) {
        byte bitmap = BitPacker.packBits(
            ValueWriter.isNotNull(event.requested),
            ValueWriter.isNotNull(event.resolved),
            ValueWriter.isNotNull(event.attempted),
            ValueWriter.isTrue(event.optional),
            ValueWriter.isNonEmpty(event.scope),
            ValueWriter.isNonEmpty(event.type)
        );
        bitmap = ValueWriter.writeByte(bitmap, output);

        // Fields go out in bit order 0, 1, 2, 4, 5. Bit 3 is skipped because it carries optional
        // directly.
        if (BitPacker.isBitClear(bitmap, 0)) {
            ValueWriter.writeInt(event.requested, output);
        }
        if (BitPacker.isBitClear(bitmap, 1)) {
            ValueWriter.writeInt(event.resolved, output);
        }
        if (BitPacker.isBitClear(bitmap, 2)) {
            ValueWriter.writeInt(event.attempted, output);
        }
        // scope and type get a payload only when their bit is clear. readFields turns an absent
        // one into an empty string rather than null.
        if (BitPacker.isBitClear(bitmap, 4)) {
            ValueWriter.writeString(event.scope, output, visitedStrings);
        }
        if (BitPacker.isBitClear(bitmap, 5)) {
            ValueWriter.writeString(event.type, output, visitedStrings);
        }
    }

    static ComponentDependency readFields(ScanInput input, List<String> visitedStrings) {
        short bitmap = ValueReader.readByte(input);

        // requested, to and attempted come back as null when their bit is set, which keeps them
        // distinguishable from a written 0.
        Integer requested = BitPacker.isBitClear(bitmap, 0) ? ValueReader.readInt(input) : null;
        // to is filled from bit 1, the bit written from the resolved field, and is passed second
        // to the constructor.
        Integer to = BitPacker.isBitClear(bitmap, 1) ? ValueReader.readInt(input) : null;
        Integer attempted = BitPacker.isBitClear(bitmap, 2) ? ValueReader.readInt(input) : null;
        boolean optional = BitPacker.isBitClear(bitmap, 3);
        String scope = BitPacker.isBitClear(bitmap, 4) ? ValueReader.readString(input, visitedStrings) : "";
        String type = BitPacker.isBitClear(bitmap, 5) ? ValueReader.readString(input, visitedStrings) : "";

        return new ComponentDependency(requested, to, attempted, optional, scope, type);
    }

}
