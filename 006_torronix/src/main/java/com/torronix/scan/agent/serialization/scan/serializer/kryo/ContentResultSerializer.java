/*
 * Writes a NetworkDownloadActivityFinished_1_2 as a presence header byte, then the id, read length
 * and failure id it flags, and reads them back in the same order. The failure is kept only as a
 * Long id rather than an exception tree, so null is its absent case and reads back as null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.NetworkDownloadActivityFinished_1_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentResultSerializer extends BaseEventSerializer<NetworkDownloadActivityFinished_1_2> {
    @Override
    public NetworkDownloadActivityFinished_1_2 read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(NetworkDownloadActivityFinished_1_2 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(NetworkDownloadActivityFinished_1_2 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit 0 is id, bit 1 readContentLength and bit 2 failureId.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonZero(event.readContentLength),
            SerializationHelper.isNotNull(event.failureId)), out
        );

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeLongValue(event.readContentLength, out);
        }

        if (BitPacker.isBitClear((short) header, 2)) {
            // failureId is written with writeLong like id, so the reader must use readLong for it
            // as well.
            SerializationHelper.writeLong(event.failureId, out);
        }
    }

    /**
     * If the header marks id and failureId present and readContentLength absent, the reader
     * consumes the header, a long and another long, and readContentLength becomes 0L.
     */
    public static NetworkDownloadActivityFinished_1_2 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(in) : 0L;
        long readContentLength = BitPacker.isBitClear((short) header, 1) ? ValueReader.readLongValue(in) : 0L;
        Long failureId = BitPacker.isBitClear((short) header, 2) ? ValueReader.readLong(in) : null;
        return new NetworkDownloadActivityFinished_1_2(id, readContentLength, failureId);
    }
}
