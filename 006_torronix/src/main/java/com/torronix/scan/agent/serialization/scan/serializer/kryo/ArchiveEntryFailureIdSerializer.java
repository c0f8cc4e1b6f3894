/*
 * Converts a BuildCacheUnpackFinished_1_1 event to and from the scan stream. The stream holds one
 * header byte followed only by those of the event's three fields whose header bits are clear.
 * writeFields and readFields test the same bit indices in the same order, so the reader consumes
 * exactly the bytes the writer produced. serialize and deserialize give each event a fresh, empty
 * string table, and the untyped write and read overrides cast to or pass through to them.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheUnpackFinished_1_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveEntryFailureIdSerializer extends BaseEventSerializer {
    public BuildCacheUnpackFinished_1_1 deserialize(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void serialize(BuildCacheUnpackFinished_1_1 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(BuildCacheUnpackFinished_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bits 0, 1 and 2 follow the argument order: id, archiveEntryCount, failureId. writeByte
        // emits the packed byte and also returns it, so the branches below test the same byte the
        // reader will get.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.archiveEntryCount),
            SerializationHelper.isNotNull(event.failureId)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLongValue(event.archiveEntryCount, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeLong(event.failureId, out);
        }
    }

    public static BuildCacheUnpackFinished_1_1 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id;
        if (BitPacker.isBitClear(header, 0)) {
            id = ValueReader.readLong(in);
        } else {
            // When bit 0 is set, no id bytes follow, and the primitive id falls back to 0.
            id = 0L;
        }
        Long archiveEntryCount;
        if (BitPacker.isBitClear(header, 1)) {
            archiveEntryCount = ValueReader.readLongValue(in);
        } else {
            // The two Long fields fall back to null rather than zero when their bit is set, so a
            // reader can tell an absent value from a present zero.
            archiveEntryCount = null;
        }
        Long failureId;
        if (BitPacker.isBitClear(header, 2)) {
            failureId = ValueReader.readLong(in);
        } else {
            failureId = null;
        }
        return new BuildCacheUnpackFinished_1_1(id, archiveEntryCount, failureId);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        serialize((BuildCacheUnpackFinished_1_1) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return deserialize(kin);
    }
}
