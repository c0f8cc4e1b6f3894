/*
 * Encodes BuildCachePackFinished_1_1 with the same header-then-present-fields layout as the 1_0
 * serializer. The fourth field is a long failure id instead of a nested exception tree, so no
 * string table is needed. write and read must test bits 0 to 3 in the same order for the stream to
 * stay aligned.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCachePackFinished_1_1;

/**
 * One header byte, then id, archive size, archive entry count and failure id, each only when it is
 * non-zero or present. The failure itself is not written: 1_1 refers to it by id.
 */
public class BuildCachePackFinishedSerializer2 extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BuildCachePackFinished_1_1 event = (BuildCachePackFinished_1_1) value;
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.archiveSize),
            SerializationHelper.isNotNull(event.archiveEntryCount),
            SerializationHelper.isNotNull(event.failureId)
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
            // The failure id is written with writeLong, like id, unlike the two sizes, which use
            // writeLongValue. read mirrors this pairing with readLong and readLongValue.
            SerializationHelper.writeLong(event.failureId, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readByte(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        Long archiveSize = BitPacker.isBitClear(header, 1) ? ValueReader.readLongValue(in) : null;
        Long archiveEntryCount = BitPacker.isBitClear(header, 2) ? ValueReader.readLongValue(in) : null;
        // An absent id reads as 0, while absent sizes and an absent failure id read as null,
        // matching the constructor's long and Long parameters.
        Long failureId = BitPacker.isBitClear(header, 3) ? ValueReader.readLong(in) : null;
        return new BuildCachePackFinished_1_1(id, archiveSize, archiveEntryCount, failureId);
    }
}
