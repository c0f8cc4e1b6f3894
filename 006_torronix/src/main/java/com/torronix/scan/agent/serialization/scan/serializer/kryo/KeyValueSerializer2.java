/*
 * Serializes a pair of strings as a header byte with one presence bit per string, followed by only
 * the non-empty strings. Reading rebuilds the pair with an empty string for any omitted side. The
 * instance entry points start a fresh string table for each pair and delegate to the static
 * methods, which accept a caller's table instead.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.bzl.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.packBits;

public class KeyValueSerializer2 extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((KeyValue) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public KeyValue readEvent(ScanInput kin) {
        return readEventWithStrings(kin, new ArrayList<String>());
    }

    public void writeEvent(KeyValue value, ScanOutput kout) {
        writeEventWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeEventWithStrings(KeyValue event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // Example: key "os" and value "" give packBits(true, false) = 0b10 = 2, so only the key
        // string follows the header.
        byte header = SerializationHelper.writeByte(packBits(
            SerializationHelper.isNonEmpty(event.key),
            SerializationHelper.isNonEmpty(event.value)
        ), out);

        if (isBitClear(header, 0)) {
            SerializationHelper.writeString(event.key, out, visitedStrings);
        }
        if (isBitClear(header, 1)) {
            SerializationHelper.writeString(event.value, out, visitedStrings);
        }
    }

    public static KeyValue readEventWithStrings(ScanInput in, List<String> visitedStrings) {

        byte header = ValueReader.readByte(in);
        // An empty key or value was dropped on write, so "" here restores it.
        String key = isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        String value = isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";

        return new KeyValue(key, value);
    }

}
