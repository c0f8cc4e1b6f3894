/*
 * Stores the configuration cache settings entirely in one header byte: the single boolean becomes
 * bit 0 and no payload follows. The instance methods adapt the static pair to the
 * BaseEventSerializer interface, giving each top-level event a fresh, empty string table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ConfigurationCacheSettings_1_0;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isTrue;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeByte;

public class ConfigurationCacheCodec extends BaseEventSerializer {
    public ConfigurationCacheSettings_1_0 decodeEvent(ScanInput kin) {
        return readEvent(kin, new ArrayList<>());
    }

    public void encodeEvent(ConfigurationCacheSettings_1_0 value, ScanOutput kout) {
        // A new map per call means strings are never shared between separately encoded events, and
        // writeEvent does not use the map in any case.
        writeEvent(value, kout, new HashMap<>());
    }

    public static void writeEvent(ConfigurationCacheSettings_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        writeByte(packBits(isTrue(event.configurationCache)), out);
    }

    public static ConfigurationCacheSettings_1_0 readEvent(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);
        // The flag is read from the header alone, so decoding consumes exactly one byte.
        boolean configurationCache = isBitClear(bits, 0);
        return new ConfigurationCacheSettings_1_0(configurationCache);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for any other event type.
        encodeEvent((ConfigurationCacheSettings_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return decodeEvent(kin);
    }
}
