/*
 * Encodes the operating system's family, name, version and arch as a flag byte, then each of those
 * strings whose bit is clear. Bits 0 to 3 follow the fields in that order, and a set bit reads
 * back as null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtOs_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtOs_1_0Serializer extends AbstractKryoSerializer<SbtOs_1_0> {

    @Override
    public void serialize(SbtOs_1_0 value, EventOutput out) {
        // A string table that lives only for this one event.
        Map<String, Integer> visitedStrings = new HashMap<>();
        // The order of the flag calls fixes the bits: family is bit 0 and arch is bit 3.
        byte flags = FieldWriter.write(BitFlags.of(
            FieldWriter.flag((Object) value.family),
            FieldWriter.flag((Object) value.name),
            FieldWriter.flag((Object) value.version),
            FieldWriter.flag((Object) value.arch)
        ), out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(value.family, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            FieldWriter.writeString(value.name, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 2)) {
            FieldWriter.writeString(value.version, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 3)) {
            FieldWriter.writeString(value.arch, out, visitedStrings);
        }
    }

    @Override
    public SbtOs_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        // Left-to-right evaluation of the arguments reads the strings in bit order, matching
        // serialize.
        return new SbtOs_1_0(BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 2) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 3) ? FieldReader.readString(in, visitedStrings) : null);
    }
}
