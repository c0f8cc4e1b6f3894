/*
 * Encodes and decodes MavenTestCaptureSetting, whose one field is a list of reasons. writeFields
 * writes one header byte whose bit 0 shows whether the list is present, followed by the list as a
 * count and its strings. readFields reads the header and either rebuilds the list through readList
 * or leaves it null. Both sides pass a shared string table to each string write or read.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readList;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeBitSet;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenTestCaptureSetting;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureDisabledSerializer extends BaseEventSerializer {

    @Override
    public void write(Object uncastValue, ScanOutput kout) {
        writeEvent((MavenTestCaptureSetting) uncastValue, kout);
    }

    public void writeEvent(MavenTestCaptureSetting value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(final MavenTestCaptureSetting event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
        // Only the list's presence is packed, so just bit 0 is in use.
        final short bitmap = packBits(isNotNull(event.captureDisabledReasons));
        byte bitmapHeader = writeBitSet(bitmap, out);

        if (isBitClear(bitmapHeader, 0)) {
            writeStrings(event.captureDisabledReasons, out, visitedStrings);
        }
    }

    /**
     * The layout is a count written with writeInt, then each string in list order through the
     * shared table. For example, a list of two reasons becomes the count 2 followed by two string
     * entries. A null element goes to writeString as it is.
     */
    private static void writeStrings(final List<? extends String> values, final ScanOutput out, final Map<String, Integer> visitedStrings) {
        writeInt(values.size(), out);
        for (String value : values) {
            writeString(value, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public MavenTestCaptureSetting readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * An absent list decodes as null rather than an empty list, which keeps "not set" distinct
     * from "set with no reasons".
     */
    public static MavenTestCaptureSetting readFields(final ScanInput in, final List<String> visitedStrings) {
        short bitmapHeader = readByte(in);

        List<String> captureDisabledReasons;
        if (isBitClear(bitmapHeader, 0)) {
            // readList is given the per-element reader as a lambda. Each element uses the same
            // visitedStrings list, so string references resolve against earlier entries of this
            // event.
            captureDisabledReasons = readList(() -> readString(in, visitedStrings), in);
        } else {
            captureDisabledReasons = null;
        }

        return new MavenTestCaptureSetting(captureDisabledReasons);
    }
}
