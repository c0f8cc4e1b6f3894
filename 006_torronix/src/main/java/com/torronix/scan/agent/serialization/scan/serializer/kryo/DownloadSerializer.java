package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.NetworkDownloadActivityStarted_1_1;
import com.torronix.scan.eventmodel.network.NetworkDownloadType_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadSerializer extends BaseEventSerializer<NetworkDownloadActivityStarted_1_1> {
    @Override
    public NetworkDownloadActivityStarted_1_1 read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(NetworkDownloadActivityStarted_1_1 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Bits are 0 for id, 1 for location and 2 for downloadType. The enum is written only when its
     * ordinal is nonzero, and readFields substitutes NetworkDownloadType_1.READ otherwise, so that constant
     * must be the one the writer omits.
     */
    public static void writeFields(NetworkDownloadActivityStarted_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.location),
            SerializationHelper.isNonZeroOrdinal(event.downloadType)), out
        );

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(event.location, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 2)) {
            SerializationHelper.writeEnum(event.downloadType, out);
        }
    }

    public static NetworkDownloadActivityStarted_1_1 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(in) : 0L;
        String location = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        // readEnum is given NetworkDownloadType_1.values(), so the declaration order of the constants is
        // part of the stored encoding.
        NetworkDownloadType_1 downloadType = BitPacker.isBitClear((short) header, 2) ? ValueReader.readEnum(NetworkDownloadType_1.values(), in) : NetworkDownloadType_1.READ;
        return new NetworkDownloadActivityStarted_1_1(id, location, downloadType);
    }
}
