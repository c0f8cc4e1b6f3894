/*
 * Serializes a NetworkDownloadActivityFinished_1_0, an id and an optional failure exception tree,
 * as a two-bit header byte followed by whichever of those are present. ExceptionListSerializer
 * writes and reads the tree with the event's visitedStrings table, so strings inside the tree
 * share that table with anything else written for this event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.NetworkDownloadActivityFinished_1_0;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailureEventSerializer2 extends BaseEventSerializer<NetworkDownloadActivityFinished_1_0> {
    @Override
    public NetworkDownloadActivityFinished_1_0 read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(NetworkDownloadActivityFinished_1_0 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(NetworkDownloadActivityFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.failure)), out
        );

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        // The exception tree is written last, after the id, so the reader reaches it only once the
        // id has been consumed.
        if (BitPacker.isBitClear((short) header, 1)) {
            ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
        }
    }

    public static NetworkDownloadActivityFinished_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(in) : 0L;
        // An absent failure reads back as null and an absent id as 0L, so a download that finished
        // without a failure costs one byte plus its id.
        ExceptionTree_1_0 failure = BitPacker.isBitClear((short) header, 1) ? ExceptionListSerializer.readExceptionList(in, visitedStrings) : null;
        return new NetworkDownloadActivityFinished_1_0(id, failure);
    }
}
