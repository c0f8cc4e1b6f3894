/*
 * Turns a configuration-cache store-finished event into bytes and back. Write and read apply the
 * same header-bit tests in the same order, so each optional long the writer emits is taken by the
 * reader's matching branch.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ConfigurationCacheStoreFinished_1_1;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheStoreResult_1_0;

/**
 * ConfigurationCacheStoreFinished_1_1: a header with one bit per field in field order (set when
 * the field is null and not written), then the result's entry size and the failure id.
 */
public class ConfigurationCacheStoreFinished11Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        ConfigurationCacheStoreFinished_1_1 event = (ConfigurationCacheStoreFinished_1_1) value;
        // Bit 0 stands for result and bit 1 for failureId. The byte returned here is the one both
        // tests below check, so the header and the fields that follow stay in step.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isNull(event.result),
            !SerializationHelper.isNull(event.failureId)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.result.cacheEntrySize, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.failureId, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readHeader(in);
        // Only cacheEntrySize goes on the wire, so the result is rebuilt from that one long. Bit 1
        // then decides whether failureId follows.
        ConfigurationCacheStoreResult_1_0 result = BitPacker.isBitClear(header, 0) ? new ConfigurationCacheStoreResult_1_0(ValueReader.readLong(in)) : null;
        Long failureId = BitPacker.isBitClear(header, 1) ? ValueReader.readLong(in) : null;
        return new ConfigurationCacheStoreFinished_1_1(result, failureId);
    }
}
