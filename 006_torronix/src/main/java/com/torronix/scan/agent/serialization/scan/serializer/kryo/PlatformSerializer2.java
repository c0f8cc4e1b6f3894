/*
 * Converts Os_1_0 platform descriptions, made of four strings, to and from a scan stream. Unlike
 * the output events, there is no category/level block: the header byte holds four default flags
 * and only the strings whose flag is clear follow, in the order family, name, version, arch.
 * Reading restores skipped strings as empty strings. The public entry points create a fresh string
 * collection per call, while the static field methods accept one from an enclosing serializer.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformSerializer2 extends BaseEventSerializer {

    public com.torronix.scan.eventmodel.Os_1_0 readPlatform(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readPlatformFields(kin, visitedStrings);
    }

    public void writePlatform(com.torronix.scan.eventmodel.Os_1_0 value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writePlatformFields(value, kout, visitedStrings);
    }

    public static void writePlatformFields(com.torronix.scan.eventmodel.Os_1_0 event, ScanOutput out,
                                           Map<String, Integer> visitedStrings) {
        // Bits 0 to 3 flag default family, name, version and arch. For example, if only name and
        // arch are at their defaults, bits 1 and 3 are set and the header is followed by just the
        // family and version strings.
        byte header = ValueWriter.writeHeader(BitFlags.pack(ValueWriter.isDefault(event.family),
                ValueWriter.isDefault(event.name), ValueWriter.isDefault(event.version),
                ValueWriter.isDefault(event.arch)), out);

        if (BitFlags.isBitClear(header, 0)) {
            ValueWriter.writeString(event.family, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 1)) {
            ValueWriter.writeString(event.name, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 2)) {
            ValueWriter.writeString(event.version, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 3)) {
            ValueWriter.writeString(event.arch, out, visitedStrings);
        }
    }

    public static com.torronix.scan.eventmodel.Os_1_0 readPlatformFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.unpackNextByte(in);
        // Each skipped string becomes an empty string, so a field the writer left out is never
        // returned as null.
        String family = BitFlags.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        String name = BitFlags.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        String version = BitFlags.isBitClear(header, 2) ? ValueReader.readString(in, visitedStrings) : "";
        String arch = BitFlags.isBitClear(header, 3) ? ValueReader.readString(in, visitedStrings) : "";
        return new com.torronix.scan.eventmodel.Os_1_0(family, name, version, arch);
    }

    @Override
    public void writeObject(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for anything that is not an Os_1_0.
        writePlatform((com.torronix.scan.eventmodel.Os_1_0) value, kout);
    }

    @Override
    public Object readObject(ScanInput kin) {
        return readPlatform(kin);
    }
}
