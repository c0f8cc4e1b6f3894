/*
 * Encodes BuildCacheConfiguration_1_1 by reusing the 1_0 connector codec for local and remote and
 * adding enabled and build path. Enabled is carried by header bit 2 alone and writes no bytes; the
 * build path, when present, follows the connectors. One string table spans both connectors and the
 * build path, so a string seen in a connector can be referred back to from the path.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheConfiguration_1_1;
import com.torronix.scan.eventmodel.buildcache.BuildCacheConnector_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BUILD_CACHE_CONFIGURATION_1_1: header bits 0 local, 1 remote, 2 enabled (in the header only), 3
 * build path; then each connector as in 1_0, then the build path.
 */
public class BuildCacheConfiguration11Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BuildCacheConfiguration_1_1 event = (BuildCacheConfiguration_1_1) value;
        // One table per payload, passed to both connector writes and the path write, in the order
        // read repeats them.
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNotNull(event.local),
            SerializationHelper.isNotNull(event.remote),
            SerializationHelper.isTrue(event.enabled),
            SerializationHelper.isNotNull(event.buildPath)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            BuildCacheConfigurationSerializer.writeConnector(event.local, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            BuildCacheConfigurationSerializer.writeConnector(event.remote, out, visitedStrings);
        }
        // Bit 2 is skipped here because enabled has no body.
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readByte(in);
        // Local is read before remote, as written; each connector reads its own header byte first.
        BuildCacheConnector_1_0 local = BitPacker.isBitClear(header, 0) ? BuildCacheConfigurationSerializer.readConnector(in, visitedStrings) : null;
        BuildCacheConnector_1_0 remote = BitPacker.isBitClear(header, 1) ? BuildCacheConfigurationSerializer.readConnector(in, visitedStrings) : null;
        String buildPath = BitPacker.isBitClear(header, 3) ? ValueReader.readString(in, visitedStrings) : null;
        // Enabled comes from the state of bit 2 with no byte consumed, using the same clear-bit
        // test that gates every other field.
        return new BuildCacheConfiguration_1_1(local, remote, BitPacker.isBitClear(header, 2), buildPath);
    }
}
