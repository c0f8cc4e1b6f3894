/*
 * Static field codec for CacheDirectory, a root enum plus a path string, called by
 * FileTreeSerializer for its file field. A header byte says which of the two follow.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.model.events.filesystem.CacheDirectory;
import com.torronix.scan.eventmodel.maven.fileref.MvnFileRefRootType_1;

import java.util.List;
import java.util.Map;

public class RootedPathSerializer {

    static void writeFields(CacheDirectory obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                SerializationHelper.isNonZeroOrdinal(obj.root),
                SerializationHelper.isNonEmpty(obj.path)
        ), kout);

        // With both fields at their defaults, the record is just the one header byte.
        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeEnum(obj.root, kout);
        }

        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(obj.path, kout, visitedStrings);
        }
    }

    static CacheDirectory readFields(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin, List<String> visitedStrings) {
        byte header = ValueReader.readByte(kin);

        // A root omitted by the writer's ordinal check reads back as WORKSPACE, and an empty path
        // as "". Each fallback has to match what the writer leaves out, or values change on a
        // round trip.
        MvnFileRefRootType_1 root = BitPacker.isBitClear((short) header, 0) ? ValueReader.readEnum(MvnFileRefRootType_1.values(), kin) : MvnFileRefRootType_1.WORKSPACE;
        String path = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(kin, visitedStrings) : "";
        return new CacheDirectory(
                root,
                path
        );
    }
}
