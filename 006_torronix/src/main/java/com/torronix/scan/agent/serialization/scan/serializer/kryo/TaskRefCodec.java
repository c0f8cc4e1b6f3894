package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.network.NetworkDownloadActivityOwnerRef_1_0;
import com.torronix.scan.eventmodel.network.NetworkDownloadActivityOwnerRefType_1;

import java.util.List;
import java.util.Map;

public class TaskRefCodec {
    /**
     * Bit 0 guards the type and bit 1 the id. The type is written only when isNonZeroOrdinal
     * holds, and readFields falls back to TASK. That fallback must be the value the
     * writer leaves out, or a round trip changes the type.
     */
    static void writeFields(NetworkDownloadActivityOwnerRef_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZeroOrdinal(event.type),
            SerializationHelper.isNonEmpty(event.id)), out
        );

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeEnum(event.type, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(event.id, out, visitedStrings);
        }
    }

    static NetworkDownloadActivityOwnerRef_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        NetworkDownloadActivityOwnerRefType_1 type = BitPacker.isBitClear((short) header, 0) ? ValueReader.readEnum(NetworkDownloadActivityOwnerRefType_1.values(), in) : NetworkDownloadActivityOwnerRefType_1.TASK;
        String id = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        return new NetworkDownloadActivityOwnerRef_1_0(type, id);
    }
}
