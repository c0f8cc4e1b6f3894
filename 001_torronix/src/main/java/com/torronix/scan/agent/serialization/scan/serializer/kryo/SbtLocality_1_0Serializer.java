/*
 * Encodes the locale and time zone as a flag byte, then the four optional strings whose bit is
 * clear, then the time zone offset, which is always present. Bits 0 to 3 follow localeLanguage,
 * localeCountry, localeVariant and timeZoneId. For example, a locale with no variant sets only bit
 * 2 and writes three strings before the offset.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtLocality_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtLocality_1_0Serializer extends AbstractKryoSerializer<SbtLocality_1_0> {

    @Override
    public void serialize(SbtLocality_1_0 value, EventOutput out) {
        // One string table for this event, shared by all four string fields.
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte flags = FieldWriter.write(BitFlags.of(
            FieldWriter.flag((Object) value.localeLanguage),
            FieldWriter.flag((Object) value.localeCountry),
            FieldWriter.flag((Object) value.localeVariant),
            FieldWriter.flag((Object) value.timeZoneId)
        ), out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(value.localeLanguage, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            FieldWriter.writeString(value.localeCountry, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 2)) {
            FieldWriter.writeString(value.localeVariant, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 3)) {
            FieldWriter.writeString(value.timeZoneId, out, visitedStrings);
        }
        // Comes after the strings whatever the flags say, so the reader takes it last.
        FieldWriter.write(value.timeZoneOffsetMillis, out);
    }

    @Override
    public SbtLocality_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        // The strings are read in bit order, each null when its bit is set, then readInt takes the
        // offset.
        return new SbtLocality_1_0(BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 2) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 3) ? FieldReader.readString(in, visitedStrings) : null,
            FieldReader.readInt(in));
    }
}
