/*
 * Encodes a MavenUserNamedValue as a header byte flagging key and value, then each present string
 * in that order. The two use different tests: the key is omitted when empty and reads back as "",
 * while the value is omitted only when null and reads back as null, so an empty value is still
 * written and stays distinct from a missing one.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenUserNamedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyValueSerializer3 extends BaseEventSerializer<MavenUserNamedValue> {

    @Override
    public MavenUserNamedValue read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(MavenUserNamedValue value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(MavenUserNamedValue event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.key),
            SerializationHelper.isNotNull(event.value)
        ), out);

        // Both strings go through the same visitedStrings table, so the reader must read the key
        // before the value to rebuild that table identically.
        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeString(event.key, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(event.value, out, visitedStrings);
        }
    }

    public static MavenUserNamedValue readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        String key = BitPacker.isBitClear((short) header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        String value = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(in, visitedStrings) : null;
        return new MavenUserNamedValue(key, value);
    }
}
