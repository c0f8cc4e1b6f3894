/*
 * Converts a MavenLocality to and from the stream as a header byte, followed by up to four strings
 * and an int offset. Bits 0 to 4 gate localeLanguage, localeCountry, localeVariant, timeZoneId and
 * timeZoneOffsetMillis in that order on both sides. The strings share one visitedStrings table per
 * call, and omitted values read back as empty strings or 0.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenLocality;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocaleSerializer extends BaseEventSerializer {

    public MavenLocality readTyped(ScanInput kin) {
        final List<String> empty = new ArrayList<String>();
        return readFields(kin, empty);
    }

    public void writeTyped(MavenLocality value, ScanOutput kout) {
        final Map<String, Integer> empty = new HashMap<String, Integer>();
        writeFields(value, kout, empty);
    }

    public static void writeFields(MavenLocality event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Five flags fit in the byte header, leaving bits 5 to 7 unused by this record.
        final byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.localeLanguage),
            SerializationHelper.isNonEmpty(event.localeCountry),
            SerializationHelper.isNonEmpty(event.localeVariant),
            SerializationHelper.isNonEmpty(event.timeZoneId),
            SerializationHelper.isNonZero(event.timeZoneOffsetMillis)), out);

        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeString(event.localeLanguage, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeString(event.localeCountry, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeString(event.localeVariant, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 3)) {
            // timeZoneId is written before the offset because readFields reads all four strings
            // first and the int last.
            SerializationHelper.writeString(event.timeZoneId, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 4)) {
            // The offset is written as an int with writeInt, unlike the long ids in the other
            // records.
            SerializationHelper.writeInt(event.timeZoneOffsetMillis, out);
        }
    }

    public static MavenLocality readFields(ScanInput in, List<String> visitedStrings) {
        final byte header = ValueReader.readByte(in);
        final String localeLanguage;
        if (BitPacker.isBitClear(header, 0)) {
            localeLanguage = ValueReader.readString(in, visitedStrings);
        } else {
            localeLanguage = "";
        }
        final String localeCountry;
        if (BitPacker.isBitClear(header, 1)) {
            localeCountry = ValueReader.readString(in, visitedStrings);
        } else {
            localeCountry = "";
        }
        final String localeVariant;
        if (BitPacker.isBitClear(header, 2)) {
            localeVariant = ValueReader.readString(in, visitedStrings);
        } else {
            localeVariant = "";
        }

        final String timeZoneId;
        if (BitPacker.isBitClear(header, 3)) {
            timeZoneId = ValueReader.readString(in, visitedStrings);
        } else {
            timeZoneId = "";
        }

        final int timeZoneOffsetMillis;
        if (BitPacker.isBitClear(header, 4)) {
            // Reads with readInt to match writeInt; for example, an offset written as 3600000
            // comes back as the same int.
            timeZoneOffsetMillis = ValueReader.readInt(in);
        } else {
            // An omitted offset reads back as 0, just as omitted strings read back as empty.
            timeZoneOffsetMillis = 0;
        }

        return new MavenLocality(localeLanguage, localeCountry, localeVariant, timeZoneId, timeZoneOffsetMillis);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for any other type.
        final MavenLocality info = (MavenLocality) value;
        writeTyped(info, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
