/*
 * Writes and reads a MavenOs value as a byte header followed by up to four strings, in the order
 * family, name, version and arch. Each string goes through the string table created by the public
 * entry point. Every field is tested with isNonEmpty and restored as the empty string when
 * omitted, so the reader never substitutes null for any of the four.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenOs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformSerializer extends BaseEventSerializer {

    public MavenOs readPlatform(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readPlatformFields(kin, visitedStrings);
    }

    public void writePlatform(MavenOs value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writePlatformFields(value, kout, visitedStrings);
    }




    public static void writePlatformFields(MavenOs event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Each header bit marks a field that differs from its default and follows in the stream.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                (SerializationHelper.isNonEmpty(event.family)),
                (SerializationHelper.isNonEmpty(event.name)),
                (SerializationHelper.isNonEmpty(event.version)),
                (SerializationHelper.isNonEmpty(event.arch))), out);


        // Each write is guarded by the same bit index that readPlatformFields tests, which keeps
        // the stream offsets of the following fields aligned.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeString(event.family, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeString(event.name, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeString(event.version, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeString(event.arch, out, visitedStrings);
        }

    }

    public static MavenOs readPlatformFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);

        // Strings are read in the writer's order; skipping one here without skipping it in the
        // writer would shift every later value.
        String family = BitPacker.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        String name = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        String version = BitPacker.isBitClear(header, 2) ? ValueReader.readString(in, visitedStrings) : "";
        String arch = BitPacker.isBitClear(header, 3) ? ValueReader.readString(in, visitedStrings) : "";


        // Constructor arguments follow the header order family, name, version, arch.
        return new MavenOs(
                family,
                name,
                version,
                arch);
    }


    @Override
    public void write(Object value, ScanOutput kout) {
        writePlatform((MavenOs) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readPlatform(kin);
    }
}
