/*
 * Serializes a NetworkDownloadActivityStarted_1_0 as a header byte followed only by the fields its
 * bits mark as present, and parses the same layout back. writeFields sets one bit per field from a
 * default-value check and then writes the present fields in bit order. readFields reads the header
 * and takes each field either from the stream or as a default. Fields carry no tags, so both sides
 * must visit bits 0 to 3 in the same order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.NetworkDownloadActivityStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentEventSerializer2 extends BaseEventSerializer<NetworkDownloadActivityStarted_1_0> {
    @Override
    public NetworkDownloadActivityStarted_1_0 read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(NetworkDownloadActivityStarted_1_0 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(NetworkDownloadActivityStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // writeByte returns the byte it wrote, so the tests below use exactly the header the
        // reader will see.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.location),
            SerializationHelper.isNotNull(event.contentType),
            SerializationHelper.isNonZero(event.contentLength)
        ), out);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }

        if (BitPacker.isBitClear((short) header, 1)) {
            // location and contentType both go through the same visitedStrings table, in this
            // order, so the reader must read them in the same order.
            SerializationHelper.writeString(event.location, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 2)) {
            SerializationHelper.writeString(event.contentType, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 3)) {
            SerializationHelper.writeLongValue(event.contentLength, out);
        }
    }

    /**
     * Omitted fields come back as 0L, "", null and 0L, so a zero id or an empty location costs no
     * bytes. id uses readLong and contentLength uses readLongValue, matching writeLong and
     * writeLongValue on the write side; swapping one would misread every later byte.
     */
    public static NetworkDownloadActivityStarted_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(in) : 0L;
        String location = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        String contentType = BitPacker.isBitClear((short) header, 2) ? ValueReader.readString(in, visitedStrings) : null;
        long contentLength = BitPacker.isBitClear((short) header, 3) ? ValueReader.readLongValue(in) : 0L;
        return new NetworkDownloadActivityStarted_1_0(id, location, contentType, contentLength);
    }
}
