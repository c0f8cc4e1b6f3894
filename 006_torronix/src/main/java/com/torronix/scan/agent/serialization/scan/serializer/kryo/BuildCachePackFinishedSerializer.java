/*
 * Encodes and decodes BuildCachePackFinished_1_0 events. write emits a presence header byte and
 * then only the fields that the header marks as present. read consumes the same header and fields
 * in the same order to rebuild the event. The failure tree is handed to ExceptionListSerializer,
 * with a fresh string table on each side.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCachePackFinished_1_0;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One header byte, then id, archive size, archive entry count and failure, each only when it is
 * non-zero or present.
 */
public class BuildCachePackFinishedSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BuildCachePackFinished_1_0 event = (BuildCachePackFinished_1_0) value;
        // writeByte returns the byte it emitted, so the isBitClear tests below check exactly the
        // byte the reader will see. Bit i is taken from the i-th argument.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.archiveSize),
            SerializationHelper.isNotNull(event.archiveEntryCount),
            SerializationHelper.isNotNull(event.failure)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLongValue(event.archiveSize, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeLongValue(event.archiveEntryCount, out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            // A new map per call means the failure shares no string entries with any other event.
            // read pairs it with a new list in the same way.
            ExceptionListSerializer.writeExceptionList(event.failure, out, new HashMap<>());
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readByte(in);
        // Each field is read only when its bit is clear, in write order, because a skipped or
        // reordered read would shift every later field. An absent id comes back as 0, while absent
        // sizes and an absent failure come back as null.
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        Long archiveSize = BitPacker.isBitClear(header, 1) ? ValueReader.readLongValue(in) : null;
        Long archiveEntryCount = BitPacker.isBitClear(header, 2) ? ValueReader.readLongValue(in) : null;
        ExceptionTree_1_0 failure = BitPacker.isBitClear(header, 3) ? ExceptionListSerializer.readExceptionList(in, new ArrayList<>()) : null;
        return new BuildCachePackFinished_1_0(id, archiveSize, archiveEntryCount, failure);
    }
}
