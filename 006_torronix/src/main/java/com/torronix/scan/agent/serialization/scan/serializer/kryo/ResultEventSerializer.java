/*
 * Serializes a NetworkDownloadActivityFinished_1_1, an id, a count of content bytes read and an
 * optional failure tree, as a presence header byte followed by the flagged fields in bit order,
 * and decodes it back. It pairs the read length carried by the 1_2 form with the full exception
 * tree carried by the 1_0 form, using ExceptionListSerializer for the tree with the event's
 * visitedStrings table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.NetworkDownloadActivityFinished_1_1;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultEventSerializer extends BaseEventSerializer<NetworkDownloadActivityFinished_1_1> {
    @Override
    public NetworkDownloadActivityFinished_1_1 read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(NetworkDownloadActivityFinished_1_1 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(NetworkDownloadActivityFinished_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonZero(event.readContentLength),
            SerializationHelper.isNotNull(event.failure)), out
        );

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            // readContentLength uses writeLongValue while id uses writeLong; readFields mirrors
            // this with readLongValue and readLong.
            SerializationHelper.writeLongValue(event.readContentLength, out);
        }

        if (BitPacker.isBitClear((short) header, 2)) {
            ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
        }
    }

    public static NetworkDownloadActivityFinished_1_1 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(in) : 0L;
        long readContentLength = BitPacker.isBitClear((short) header, 1) ? ValueReader.readLongValue(in) : 0L;
        // A zero readContentLength is not stored and reads back as 0L; an absent failure reads
        // back as null.
        ExceptionTree_1_0 failure = BitPacker.isBitClear((short) header, 2) ? ExceptionListSerializer.readExceptionList(in, visitedStrings) : null;
        return new NetworkDownloadActivityFinished_1_1(id, readContentLength, failure);
    }
}
