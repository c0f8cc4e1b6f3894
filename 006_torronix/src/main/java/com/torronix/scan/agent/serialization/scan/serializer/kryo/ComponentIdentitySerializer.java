/*
 * Encodes a ComponentIdentity as a one-byte bitmap followed by up to five strings: group,
 * artifact, version, extension and classifier. Each is present only when its bit is clear. Both
 * static methods use the caller's string table, so these strings join the caller's shared sequence
 * and must be read back in the order written.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.maven.resolution.ComponentIdentity;
import java.util.List;
import java.util.Map;

/**
 * Serializer implementation for a {@link com.torronix.scan.maven.resolution.ComponentIdentity} event.
 * Strings are written in intern form.
 */
public class ComponentIdentitySerializer {

    static void writeFields(ComponentIdentity event, ScanOutput output, Map<String, Integer> visitedStrings) {
        // group, artifact and extension are checked with isNonEmpty, while version and classifier
        // use isNotNull. This split matches the defaults readFields picks for each field.
        byte bitmap = BitPacker.packBits(
            ValueWriter.isNonEmpty(event.group),
            ValueWriter.isNonEmpty(event.artifact),
            ValueWriter.isNotNull(event.version),
            ValueWriter.isNonEmpty(event.extension),
            ValueWriter.isNotNull(event.classifier)
        );
        bitmap = ValueWriter.writeByte(bitmap, output);

        // The writes stay in ascending bit order because readFields reads the strings back in the
        // same order, with no separators.
        if (BitPacker.isBitClear(bitmap, 0)) {
            ValueWriter.writeString(event.group, output, visitedStrings);
        }
        if (BitPacker.isBitClear(bitmap, 1)) {
            ValueWriter.writeString(event.artifact, output, visitedStrings);
        }
        if (BitPacker.isBitClear(bitmap, 2)) {
            ValueWriter.writeString(event.version, output, visitedStrings);
        }
        if (BitPacker.isBitClear(bitmap, 3)) {
            ValueWriter.writeString(event.extension, output, visitedStrings);
        }
        if (BitPacker.isBitClear(bitmap, 4)) {
            ValueWriter.writeString(event.classifier, output, visitedStrings);
        }
    }

    static ComponentIdentity readFields(ScanInput input, List<String> visitedStrings) {
        short bitmap = ValueReader.readByte(input);

        // Absent group, artifact and extension become empty strings, while absent version and
        // classifier become null.
        String group = BitPacker.isBitClear(bitmap, 0) ? ValueReader.readString(input, visitedStrings) : "";
        String artifact = BitPacker.isBitClear(bitmap, 1) ? ValueReader.readString(input, visitedStrings) : "";
        String version = BitPacker.isBitClear(bitmap, 2) ? ValueReader.readString(input, visitedStrings) : null;
        String extension = BitPacker.isBitClear(bitmap, 3) ? ValueReader.readString(input, visitedStrings) : "";
        String classifier = BitPacker.isBitClear(bitmap, 4) ? ValueReader.readString(input, visitedStrings) : null;

        return new ComponentIdentity(group, artifact, version, extension, classifier);
    }

}
