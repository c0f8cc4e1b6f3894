/*
 * Round-trips a UserNamedValue_1_0 pair. write sets a presence flag for the key and one for the
 * value and writes only what is present. read restores an empty key and a null value for anything
 * that was skipped.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.UserNamedValue_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a header byte, then key (when non-empty) and value (when not null), through one string
 * table.
 */
public class UserNamedValueSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        UserNamedValue_1_0 event = (UserNamedValue_1_0) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // The key is tested for emptiness and the value for null. This is why read restores an
        // empty string for one and null for the other.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.key),
            SerializationHelper.isNotNull(event.value)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeString(event.key, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            // The value comes after the key in the same table, so the reader resolves the key
            // first and its table entry lands at index 0.
            SerializationHelper.writeString(event.value, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readByte(in);
        String key = BitPacker.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        String value = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : null;
        return new UserNamedValue_1_0(key, value);
    }
}
