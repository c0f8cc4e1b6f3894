/*
 * Converts BuildCacheRemoteDisabled_1_0 events to and from the stream. A header byte carries five
 * presence bits, followed, when present, by the configuration identifier, cache key, operation
 * type, execution id and failure id in that order. Both strings go through one shared table per
 * event, a map on write and a list on read. So the identifier and the key must be handled in the
 * same order on both sides.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheRemoteDisabled_1_0;
import com.torronix.scan.eventmodel.buildcache.BuildCacheOperationType_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BuildCacheRemoteDisabled_1_0: a header with one bit per field in field order (set when the field is null or 0 and not
 * written), then the fields written.
 */
public class BuildCacheRemoteDisabled10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BuildCacheRemoteDisabled_1_0 event = (BuildCacheRemoteDisabled_1_0) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // The five arguments fill bits 0 to 4 of the single header byte. executionId is checked
        // with isNull and failureId with isDefault, and read mirrors that with a null fallback and
        // a 0L fallback respectively.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isNull(event.buildCacheConfigurationIdentifier),
            !SerializationHelper.isNull(event.cacheKey),
            !SerializationHelper.isNull(event.operationType),
            !SerializationHelper.isNull(event.executionId),
            !SerializationHelper.isDefault(event.failureId)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeString(event.buildCacheConfigurationIdentifier, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeString(event.cacheKey, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            // The operation type is written as an enum and decoded against
            // BuildCacheOperationType_1.values(), so the writer and the reader both depend on that
            // constant array.
            SerializationHelper.writeEnum(event.operationType, out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeLong(event.executionId, out);
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeLong(event.failureId, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readHeader(in);
        String buildCacheConfigurationIdentifier = BitPacker.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : null;
        String cacheKey = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : null;
        BuildCacheOperationType_1 operationType = BitPacker.isBitClear(header, 2) ? ValueReader.readEnum(BuildCacheOperationType_1.values(), in) : null;
        // A missing execution id stays null, while a missing failure id becomes 0L. So only the
        // execution id keeps "absent" distinct from a zero value.
        Long executionId = BitPacker.isBitClear(header, 3) ? ValueReader.readLong(in) : null;
        long failureId = BitPacker.isBitClear(header, 4) ? ValueReader.readLong(in) : 0L;
        return new BuildCacheRemoteDisabled_1_0(buildCacheConfigurationIdentifier, cacheKey, operationType, executionId, failureId);
    }
}
