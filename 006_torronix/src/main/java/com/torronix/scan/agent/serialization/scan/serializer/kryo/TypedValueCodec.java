package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.fileref.FileRefRootType_1;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;

import java.util.List;
import java.util.Map;

/**
 * A Gradle file reference inside other events, laid out as RootedPathSerializer lays out the
 * Maven one: a header byte (bit 0 root, bit 1 path), then only the values whose bit is clear.
 */
public class TypedValueCodec {

    static void write(FileRef_1_0 file, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZeroOrdinal(file.root),
            SerializationHelper.isNonEmpty(file.path)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeEnum(file.root, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeString(file.path, out, visitedStrings);
        }
    }

    static FileRef_1_0 read(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        FileRefRootType_1 root = BitPacker.isBitClear(header, 0) ? ValueReader.readEnum(FileRefRootType_1.values(), in) : FileRefRootType_1.WORKSPACE;
        String path = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        return new FileRef_1_0(root, path);
    }
}
