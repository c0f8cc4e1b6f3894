/*
 * Encodes a single ProjectNode; BuildProjectSerializer and ProjectSerializer's sibling
 * ProjectsSerializer call it once per list element, and it always works inside the caller's string
 * table. A node is a short presence header of ten flags, then the flagged fields in bit order: a
 * long id, five strings, a rooted path written by RootedPathSerializer, another string and a list
 * of integer child references. The last flag, excluded, carries the whole boolean, so no payload
 * follows it. Both sides must agree on the bit order and on the header width, because readProject
 * takes a short before any field.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.buildevent.project.ProjectNode;
import com.torronix.scan.model.events.filesystem.CacheDirectory;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProjectSerializer {

    static void writeProject(ProjectNode event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Ten fields need more than a byte, so the presence header is a short.
        short header = SerializationHelper.writeShort(BitPacker.packBits(
                (SerializationHelper.isNonZero(event.id)),
                (SerializationHelper.isNotNull(event.name)),
                (SerializationHelper.isNonEmpty(event.groupId)),
                (SerializationHelper.isNonEmpty(event.artifactId)),
                (SerializationHelper.isNonEmpty(event.packaging)),
                (SerializationHelper.isNonEmpty(event.version)),
                (SerializationHelper.isNotNull(event.projectDir)),
                (SerializationHelper.isNonEmpty(event.pomVersion)),
                (SerializationHelper.isNonEmpty(event.children)),
                (SerializationHelper.isTrue(event.excluded))), out);


        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeString(event.name, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeString(event.groupId, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeString(event.artifactId, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeString(event.packaging, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 5)) {
            SerializationHelper.writeString(event.version, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 6)) {
            // projectDir is delegated with the same string table, so strings inside the path use
            // the same entries as this node's strings.
            RootedPathSerializer.writeFields(event.projectDir, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 7)) {
            SerializationHelper.writeString(event.pomVersion, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 8)) {
            // Children are plain ints, so no string table is passed; bit 9 has no matching write
            // block because excluded lives in the header.
            writeProjectChildren(event.children, out);
        }

    }

    /**
     * Each element is unboxed to an int, so the list is written as a count followed by that many
     * ints; readProject rebuilds it with readList and readInt.
     */
    private static void writeProjectChildren(List<? extends Integer> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Integer value : values) {
            SerializationHelper.writeInt(value, out);
        }
    }

    static ProjectNode readProject(ScanInput in, List<String> visitedStrings) {
        short header = ValueReader.readShort(in);

        // Omitted values return as 0 for id, null for name and projectDir, the empty string for
        // the other strings and an immutable empty list for children.
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        String name = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : null;
        String groupId = BitPacker.isBitClear(header, 2) ? ValueReader.readString(in, visitedStrings) : "";
        String artifactId = BitPacker.isBitClear(header, 3) ? ValueReader.readString(in, visitedStrings) : "";
        String packaging = BitPacker.isBitClear(header, 4) ? ValueReader.readString(in, visitedStrings) : "";
        String version = BitPacker.isBitClear(header, 5) ? ValueReader.readString(in, visitedStrings) : "";
        CacheDirectory projectDir = BitPacker.isBitClear(header, 6) ? RootedPathSerializer.readFields(in, visitedStrings) : null;
        String pomVersion = BitPacker.isBitClear(header, 7) ? ValueReader.readString(in, visitedStrings) : "";
        List<Integer> children = BitPacker.isBitClear(header, 8) ? ValueReader.readList(() -> ValueReader.readInt(in), in) : Collections.emptyList();
        // The excluded flag is carried by the header bit alone.
        boolean excluded = BitPacker.isBitClear(header, 9);

        return new ProjectNode(
                id,
                name,
                groupId,
                artifactId,
                packaging,
                version,
                projectDir,
                pomVersion,
                children,
                excluded);
    }
}
