/*
 * Encodes a NetworkDownloadActivityStarted_1_2, which adds an owner reference to the id, location
 * and download type, as a header byte plus the flagged fields, and decodes the same layout. The
 * owner is delegated to TaskRefCodec, which writes its own header byte and fields inline, so the
 * owner's bytes sit directly after the download type. Both codecs share the caller's
 * visitedStrings table, keeping string order consistent between the event and its owner.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.NetworkDownloadActivityStarted_1_2;
import com.torronix.scan.eventmodel.network.NetworkDownloadActivityOwnerRef_1_0;
import com.torronix.scan.eventmodel.network.NetworkDownloadType_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadOwnerSerializer extends BaseEventSerializer<NetworkDownloadActivityStarted_1_2> {
    @Override
    public NetworkDownloadActivityStarted_1_2 read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(NetworkDownloadActivityStarted_1_2 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(NetworkDownloadActivityStarted_1_2 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Four bits: 0 id, 1 location, 2 downloadType, 3 owner. downloadType is tested by ordinal,
        // so the enum constant with ordinal zero is the one left out of the stream.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.location),
            SerializationHelper.isNonZeroOrdinal(event.downloadType),
            SerializationHelper.isNotNull(event.owner)), out
        );

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(event.location, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 2)) {
            // writeEnum is paired with readEnum over NetworkDownloadType_1.values(), so the
            // constants' declaration order is part of the stored format.
            SerializationHelper.writeEnum(event.downloadType, out);
        }
        if (BitPacker.isBitClear((short) header, 3)) {
            TaskRefCodec.writeFields(event.owner, out, visitedStrings);
        }
    }

    /**
     * An absent downloadType reads back as READ, which matches the writer only if READ has ordinal
     * zero; an absent location reads back as "" and an absent id as 0L.
     */
    public static NetworkDownloadActivityStarted_1_2 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(in) : 0L;
        String location = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        NetworkDownloadType_1 downloadType = BitPacker.isBitClear((short) header, 2) ? ValueReader.readEnum(NetworkDownloadType_1.values(), in) : NetworkDownloadType_1.READ;
        // An absent owner reads back as null. A present one consumes the nested owner header and
        // its fields before the event is built.
        NetworkDownloadActivityOwnerRef_1_0 owner = BitPacker.isBitClear((short) header, 3) ? TaskRefCodec.readFields(in, visitedStrings) : null;
        return new NetworkDownloadActivityStarted_1_2(id, location, downloadType, owner);
    }
}
