package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ConfigurationCacheLoadFinished_1_1;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheLoadResult_1_0;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ConfigurationCacheLoadFinished_1_1: a header with one bit per field in field order (set when
 * the field is null and not written), then the result (its entry size, then its origin invocation
 * id, null written as empty) and the failure id.
 */
public class ConfigurationCacheLoadFinished11Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        ConfigurationCacheLoadFinished_1_1 event = (ConfigurationCacheLoadFinished_1_1) value;
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isNull(event.result),
            !SerializationHelper.isNull(event.failureId)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.result.cacheEntrySize, out);
            SerializationHelper.writeString(event.result.originBuildInvocationId == null ? "" : event.result.originBuildInvocationId, out, new HashMap<>());
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.failureId, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readHeader(in);
        ConfigurationCacheLoadResult_1_0 result = null;
        if (BitPacker.isBitClear(header, 0)) {
            long size = ValueReader.readLong(in);
            String origin = ValueReader.readString(in, new ArrayList<>());
            result = new ConfigurationCacheLoadResult_1_0(size, origin.isEmpty() ? null : origin);
        }
        Long failureId = BitPacker.isBitClear(header, 1) ? ValueReader.readLong(in) : null;
        return new ConfigurationCacheLoadFinished_1_1(result, failureId);
    }
}
