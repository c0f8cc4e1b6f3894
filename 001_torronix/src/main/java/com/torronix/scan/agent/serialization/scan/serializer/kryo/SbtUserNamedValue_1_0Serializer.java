/*
 * Writes a user named value as a flags byte, then the key and value strings, each only when its
 * bit 0 or 1 is clear; read returns null for a set bit. There is no id field, so the flags byte is
 * the whole header.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtUserNamedValue_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtUserNamedValue_1_0Serializer extends AbstractKryoSerializer<SbtUserNamedValue_1_0> {

    @Override
    public void serialize(SbtUserNamedValue_1_0 value, EventOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte flags = FieldWriter.write(BitFlags.of(
            FieldWriter.flag((Object) value.key),
            FieldWriter.flag((Object) value.value)
        ), out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(value.key, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            FieldWriter.writeString(value.value, out, visitedStrings);
        }
    }

    @Override
    public SbtUserNamedValue_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        // The key is read before the value because Java evaluates arguments left to right;
        // swapping them would give each field the other's text.
        return new SbtUserNamedValue_1_0(BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null, BitFlags.isBitClear(flags, 1) ? FieldReader.readString(in, visitedStrings) : null);
    }
}
