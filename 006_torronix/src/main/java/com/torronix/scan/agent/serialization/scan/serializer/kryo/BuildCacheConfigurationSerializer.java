/*
 * Encodes BuildCacheConfiguration_1_0 as a two-bit header for local and remote, followed by each
 * present connector. writeConnector and readConnector are package-visible so the 1_1 codec reuses
 * them; each connector carries its own header, bits 0 to 3 for type, className, config and push,
 * and bit 4 for enabled, which has no body. Every string in one payload, including both
 * connectors' config keys and values, goes through one table created per call.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheConfiguration_1_0;
import com.torronix.scan.eventmodel.buildcache.BuildCacheConnector_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BUILD_CACHE_CONFIGURATION_1_0: header bits 0 local, 1 remote, then each connector with its own
 * header (type, className, config, push, enabled; enabled lives in the header only).
 */
public class BuildCacheConfigurationSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BuildCacheConfiguration_1_0 event = (BuildCacheConfiguration_1_0) value;
        // Shared by both connectors, so a config key or class name written for local can be
        // referred back to in remote.
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNotNull(event.local),
            SerializationHelper.isNotNull(event.remote)
        ), out);
        // A null connector is left out and reads back as null.
        if (BitPacker.isBitClear(header, 0)) {
            writeConnector(event.local, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            writeConnector(event.remote, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readByte(in);
        BuildCacheConnector_1_0 local = BitPacker.isBitClear(header, 0) ? readConnector(in, visitedStrings) : null;
        BuildCacheConnector_1_0 remote = BitPacker.isBitClear(header, 1) ? readConnector(in, visitedStrings) : null;
        return new BuildCacheConfiguration_1_0(local, remote);
    }

    /**
     * The caller owns the table so strings are shared with the connectors and fields around this
     * one; the read side must pass a list fed in the same order.
     */
    static void writeConnector(BuildCacheConnector_1_0 connector, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNotNull(connector.type),
            SerializationHelper.isNotNull(connector.className),
            SerializationHelper.isNotNull(connector.config),
            SerializationHelper.isNotNull(connector.push),
            SerializationHelper.isTrue(connector.enabled)
        ), out);
        // Fields are written in bit order 0 to 3; readConnector consumes them in the same order.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeString(connector.type, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeString(connector.className, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            // writeMap gets one writer for keys and one for values; each key and value passes
            // through the string table in the map's iteration order, and the reader rebuilds the
            // map in that order.
            SerializationHelper.writeMap(connector.config, k -> SerializationHelper.writeString(k, out, visitedStrings), v -> SerializationHelper.writeString(v, out, visitedStrings), out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            // push is a Boolean written only when non-null, so absent and false stay distinct.
            SerializationHelper.writeBoolean(connector.push, out);
        }
    }

    static BuildCacheConnector_1_0 readConnector(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        String type = BitPacker.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : null;
        String className = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : null;
        // Reads the map with the same key and value readers, each drawing from the shared list; an
        // omitted map stays null rather than empty.
        Map<String, String> config = BitPacker.isBitClear(header, 2)
            ? ValueReader.readNullableMap(() -> ValueReader.readString(in, visitedStrings), () -> ValueReader.readString(in, visitedStrings), in)
            : null;
        Boolean push = BitPacker.isBitClear(header, 3) ? in.readBoolean() : null;
        // enabled comes from the state of bit 4 alone; no byte is read for it.
        return new BuildCacheConnector_1_0(type, className, config, push, BitPacker.isBitClear(header, 4));
    }
}
