/*
 * Writes and reads BuildCacheRemoteStoreFinished_1_3, a store result made of an id, a stored flag,
 * a failure id, a rejection reason and an artifact size. A header byte holds five presence bits,
 * and the present fields follow in that order. read walks the same bits in the same order. No
 * strings are involved, so unlike the string-carrying build-cache serializers, no string table is
 * created.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheArtifactRejectedReason_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreFinished_1_3;

/**
 * BuildCacheRemoteStoreFinished_1_3: a header with one bit per field in field order (set when the field is null or 0 and not
 * written), then the fields written.
 */
public class BuildCacheRemoteStoreFinished13Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BuildCacheRemoteStoreFinished_1_3 event = (BuildCacheRemoteStoreFinished_1_3) value;
        // Only id uses isDefault. The other four fields use isNull, which is why read gives them
        // null rather than a zero value when they are skipped.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id),
            !SerializationHelper.isNull(event.stored),
            !SerializationHelper.isNull(event.failureId),
            !SerializationHelper.isNull(event.rejectedReason),
            !SerializationHelper.isNull(event.artifactSize)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            // stored is written with writeBoolean and read with readBoolean. A present false
            // therefore decodes to false, while an absent flag decodes to null.
            SerializationHelper.writeBoolean(event.stored, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeLong(event.failureId, out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeEnum(event.rejectedReason, out);
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeLong(event.artifactSize, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readHeader(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        Boolean stored = BitPacker.isBitClear(header, 1) ? ValueReader.readBoolean(in) : null;
        Long failureId = BitPacker.isBitClear(header, 2) ? ValueReader.readLong(in) : null;
        // Example: if bits 1, 2 and 3 test set and bits 0 and 4 test clear, read takes id and then
        // artifactSize, and returns null for stored, failureId and rejectedReason.
        BuildCacheArtifactRejectedReason_1_0 rejectedReason = BitPacker.isBitClear(header, 3) ? ValueReader.readEnum(BuildCacheArtifactRejectedReason_1_0.values(), in) : null;
        Long artifactSize = BitPacker.isBitClear(header, 4) ? ValueReader.readLong(in) : null;
        return new BuildCacheRemoteStoreFinished_1_3(id, stored, failureId, rejectedReason, artifactSize);
    }
}
