package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.DownloadEvent;
import com.torronix.scan.model.event.types.DownloadType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadSerializer extends BaseEventSerializer<DownloadEvent> {
    @Override
    public DownloadEvent read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(DownloadEvent value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Bits are 0 for id, 1 for location and 2 for downloadType. The enum is written only when its
     * ordinal is nonzero, and readFields substitutes DownloadType.READ otherwise, so that constant
     * must be the one the writer omits.
     */
    public static void writeFields(DownloadEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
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

    public static DownloadEvent readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(in) : 0L;
        String location = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        // readEnum is given DownloadType.values(), so the declaration order of the constants is
        // part of the stored encoding.
        DownloadType downloadType = BitPacker.isBitClear((short) header, 2) ? ValueReader.readEnum(DownloadType.values(), in) : DownloadType.READ;
        return new DownloadEvent(id, location, downloadType);
    }
}
