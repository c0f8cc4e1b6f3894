package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.DownloadOwnerEvent;
import com.torronix.scan.model.event.types.DownloadType;
import com.torronix.scan.model.event.types.TaskRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadOwnerSerializer extends BaseEventSerializer<DownloadOwnerEvent> {
    @Override
    public DownloadOwnerEvent read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(DownloadOwnerEvent value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * These are the same first three bits as DownloadSerializer, plus bit 3 for the owner. The
     * owner is nested inline through TaskRefCodec, which writes its own header byte and shares
     * this event's visitedStrings table.
     */
    public static void writeFields(DownloadOwnerEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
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
            SerializationHelper.writeEnum(event.downloadType, out);
        }
        if (BitPacker.isBitClear((short) header, 3)) {
            TaskRefCodec.writeFields(event.owner, out, visitedStrings);
        }
    }

    public static DownloadOwnerEvent readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(in) : 0L;
        String location = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        DownloadType downloadType = BitPacker.isBitClear((short) header, 2) ? ValueReader.readEnum(DownloadType.values(), in) : DownloadType.READ;
        // An absent owner reads back as null. A present one consumes the nested TaskRef header and
        // its fields before the event is built.
        TaskRef owner = BitPacker.isBitClear((short) header, 3) ? TaskRefCodec.readFields(in, visitedStrings) : null;
        return new DownloadOwnerEvent(id, location, downloadType, owner);
    }
}
