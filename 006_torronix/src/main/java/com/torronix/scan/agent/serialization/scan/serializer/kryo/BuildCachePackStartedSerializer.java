/*
 * Reads and writes BuildCachePackStarted_1_0 (task, id, cache key) behind a one-byte presence
 * header. Unlike the 2_0 serializer, each string write and read gets its own new table. An omitted
 * key decodes to an empty string instead of null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCachePackStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One header byte, then task, id and cache key, each only when it is non-zero or non-empty.
 */
public class BuildCachePackStartedSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BuildCachePackStarted_1_0 event = (BuildCachePackStarted_1_0) value;
        // The key's presence is decided by isNonEmpty rather than a null check, matching the ""
        // default that read substitutes for a skipped key.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.task),
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.cacheKey)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeString(event.cacheKey, out, new HashMap<>());
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readByte(in);
        // task and id are read before the key because write emitted them in that order. A skipped
        // long decodes to 0.
        long task = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        long id = BitPacker.isBitClear(header, 1) ? ValueReader.readLong(in) : 0;
        String cacheKey = BitPacker.isBitClear(header, 2) ? ValueReader.readString(in, new ArrayList<>()) : "";
        return new BuildCachePackStarted_1_0(task, id, cacheKey);
    }
}
