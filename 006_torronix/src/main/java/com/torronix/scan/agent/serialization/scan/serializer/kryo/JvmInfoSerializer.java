/*
 * Encodes Locality_1_0, which holds four locale and time zone strings and an int offset in
 * milliseconds, as a five-bit header followed by the values that are present. Strings are skipped
 * when empty, and the offset is skipped when zero. On read, the header bits are checked in the
 * same order, and anything skipped is restored as "" or 0, so a decoded instance never holds null
 * strings.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.Locality_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JvmInfoSerializer extends BaseEventSerializer {

    public Locality_1_0 readEvent(ScanInput kin) {
        return JvmInfoSerializer.readFields(kin, new ArrayList<>());
    }

    public void writeEvent(Locality_1_0 value, ScanOutput kout) {
        JvmInfoSerializer.writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(Locality_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit order is 0 language, 1 country, 2 variant, 3 zone id and 4 offset. The five bits
        // still fit in the single header byte that readFields reads.
        byte bits = ValueWriter.writeByte(BitFlags.packBits(ValueWriter.isNonEmpty(event.localeLanguage), ValueWriter.isNonEmpty(event.localeCountry), ValueWriter.isNonEmpty(event.localeVariant), ValueWriter.isNonEmpty(event.timeZoneId), ValueWriter.isNonZero(event.timeZoneOffsetMillis)), out);

        if (BitFlags.isBitClear(bits, 0)) {
            ValueWriter.writeString(event.localeLanguage, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 1)) {
            ValueWriter.writeString(event.localeCountry, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 2)) {
            ValueWriter.writeString(event.localeVariant, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 3)) {
            ValueWriter.writeString(event.timeZoneId, out, visitedStrings);
        }
        // A zero offset is not written at all, so a zone at offset 0 costs only its header bit and
        // reads back as 0.
        if (BitFlags.isBitClear(bits, 4)) {
            ValueWriter.writeInt(event.timeZoneOffsetMillis, out);
        }
    }

    public static Locality_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);

        // Each absent string decodes to "", never null, so a blank variant and an omitted variant
        // are the same thing after reading.
        String localeLanguage = BitFlags.isBitClear(bits, 0)
                ? ValueReader.readString(in, visitedStrings)
                : "";
        String localeCountry = BitFlags.isBitClear(bits, 1)
                ? ValueReader.readString(in, visitedStrings)
                : "";
        String localeVariant = BitFlags.isBitClear(bits, 2)
                ? ValueReader.readString(in, visitedStrings)
                : "";
        String timeZoneId = BitFlags.isBitClear(bits, 3)
                ? ValueReader.readString(in, visitedStrings)
                : "";
        int timeZoneOffsetMillis = BitFlags.isBitClear(bits, 4)
                ? ValueReader.readInt(in)
                : 0;

        return new Locality_1_0(localeLanguage, localeCountry, localeVariant, timeZoneId, timeZoneOffsetMillis);
    }

    /**
     * The cast is unchecked; a non-Locality_1_0 value throws ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((Locality_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
