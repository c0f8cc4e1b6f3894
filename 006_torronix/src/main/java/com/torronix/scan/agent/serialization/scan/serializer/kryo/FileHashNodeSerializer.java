/*
 * Static field codec for FileHashNode, called by FileTreeSerializer for each node of a tree and
 * with no entry point of its own. A header byte records which of name, hash and parent follow.
 * Both sides test the same bit indexes in the same order, so the reader consumes exactly what the
 * writer emitted.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.model.events.execution.FileHashNode;

import java.util.List;
import java.util.Map;

public class FileHashNodeSerializer {

    static void writeFields(FileHashNode obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                SerializationHelper.isNonEmpty(obj.name),
                SerializationHelper.isNotNull(obj.hash),
                SerializationHelper.isNotNull(obj.parent)
        ), kout);

        // Each field is written only when its header bit was selected by the matching check above:
        // bit 0 for name, 1 for hash, 2 for parent.
        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeString(obj.name, kout, visitedStrings);
        }

        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeBytes(obj.hash, kout);
        }

        if (BitPacker.isBitClear((short) header, 2)) {
            // parent is an Integer; it reaches writeInt only after the isNotNull check chose this
            // branch.
            SerializationHelper.writeInt(obj.parent, kout);
        }
    }

    static FileHashNode readFields(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin, List<String> visitedStrings) {
        byte header = ValueReader.readByte(kin);

        // Fallbacks mirror the writer's checks: an omitted name reads back as "", and an omitted
        // hash or parent as null.
        String name = BitPacker.isBitClear((short) header, 0) ? ValueReader.readString(kin, visitedStrings) : "";
        byte[] hash = BitPacker.isBitClear((short) header, 1) ? ValueReader.readBytes(kin) : null;
        Integer parent = BitPacker.isBitClear((short) header, 2) ? ValueReader.readInt(kin) : null;
        return new FileHashNode(
                name,
                hash,
                parent
        );
    }
}
