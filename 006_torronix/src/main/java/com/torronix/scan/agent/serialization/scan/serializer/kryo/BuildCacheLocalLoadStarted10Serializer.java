/*
 * Encodes BuildCacheLocalLoadStarted_1_0 as header bits 0 to 2 for executionId, id and cacheKey,
 * followed by each field whose bit is clear. The two primitive ids are left out at their default
 * and come back as 0L; the cache key is left out when null and goes through a string table created
 * fresh for each payload.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheLocalLoadStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BuildCacheLocalLoadStarted_1_0: a header with one bit per field in field order (set when the field is null or 0 and not
 * written), then the fields written.
 */
public class BuildCacheLocalLoadStarted10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BuildCacheLocalLoadStarted_1_0 event = (BuildCacheLocalLoadStarted_1_0) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // With id at its default, only executionId and cacheKey follow the header, and read
        // restores id as 0L.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.executionId),
            !SerializationHelper.isDefault(event.id),
            !SerializationHelper.isNull(event.cacheKey)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.executionId, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            // cacheKey is the only string here, so the table holds at most this one entry.
            SerializationHelper.writeString(event.cacheKey, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readHeader(in);
        // Reads run in write order, executionId before id, since both are plain longs and a swap
        // would not be caught.
        long executionId = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        long id = BitPacker.isBitClear(header, 1) ? ValueReader.readLong(in) : 0L;
        String cacheKey = BitPacker.isBitClear(header, 2) ? ValueReader.readString(in, visitedStrings) : null;
        return new BuildCacheLocalLoadStarted_1_0(executionId, id, cacheKey);
    }
}
