/*
 * Converts a BuildCacheUnpackFinished_1_0 event to and from the stream as a header byte followed
 * by up to three values. The layout matches the 1_1 form, except that bit 2 guards a nested
 * exception tree rather than a long. ExceptionListSerializer writes and reads that tree with the
 * string table this serializer was given, so strings inside the failure share one table with the
 * rest of the call. Fields are read in the order they are written, which keeps the stream aligned.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheUnpackFinished_1_0;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveEntryFailureSerializer extends BaseEventSerializer {
    public BuildCacheUnpackFinished_1_0 deserialize(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void serialize(BuildCacheUnpackFinished_1_0 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(BuildCacheUnpackFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit 2 comes from a null check on the failure tree, not a zero check, because the tree is
        // an object reference.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.archiveEntryCount),
            SerializationHelper.isNotNull(event.failure)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLongValue(event.archiveEntryCount, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            // The exception tree is written last, so its variable-length bytes never shift the
            // positions of the id or count.
            ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
        }
    }

    public static BuildCacheUnpackFinished_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id;
        if (BitPacker.isBitClear(header, 0)) {
            id = ValueReader.readLong(in);
        } else {
            id = 0L;
        }
        Long archiveEntryCount;
        if (BitPacker.isBitClear(header, 1)) {
            archiveEntryCount = ValueReader.readLongValue(in);
        } else {
            archiveEntryCount = null;
        }
        ExceptionTree_1_0 failure;
        if (BitPacker.isBitClear(header, 2)) {
            // The same visitedStrings list is passed on so that any strings the tree refers to
            // resolve against the table built during this read.
            failure = ExceptionListSerializer.readExceptionList(in, visitedStrings);
        } else {
            // A set bit 2 gives a null failure, and no bytes are consumed for it.
            failure = null;
        }
        return new BuildCacheUnpackFinished_1_0(id, archiveEntryCount, failure);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        serialize((BuildCacheUnpackFinished_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return deserialize(kin);
    }
}
