/*
 * Encodes a Java toolchain description as a header short, an optional id and up to eight optional
 * strings, and decodes the same layout. The strings helper fixes the field order on the write
 * side. Header bit i+1 and array slot i belong to the same field, and read passes slots 0 to 7 to
 * the constructor in that order. The header is a short because packBits gets nine flags, one more
 * than a byte holds.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.java.JavaToolchain_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JavaToolchain_1_0: a header with one bit per field in field order (set when the field is 0 or
 * empty and not written), then the id and the eight strings; a string not written reads back null.
 */
public class JavaToolchain10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        JavaToolchain_1_0 event = (JavaToolchain_1_0) value;
        String[] strings = strings(event);
        short header = SerializationHelper.writeShort(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id),
            !SerializationHelper.isDefault(strings[0]),
            !SerializationHelper.isDefault(strings[1]),
            !SerializationHelper.isDefault(strings[2]),
            !SerializationHelper.isDefault(strings[3]),
            !SerializationHelper.isDefault(strings[4]),
            !SerializationHelper.isDefault(strings[5]),
            !SerializationHelper.isDefault(strings[6]),
            !SerializationHelper.isDefault(strings[7])
        ), out);
        // Bit 0 is the id and the strings take bits 1 to 8, hence the i + 1 below.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        // One visited map serves all eight strings, so the reader's list must meet them in the
        // same order. Whether the id is written or skipped has no effect on it.
        Map<String, Integer> visited = new HashMap<>();
        for (int i = 0; i < strings.length; i++) {
            if (BitPacker.isBitClear(header, i + 1)) {
                SerializationHelper.writeString(strings[i], out, visited);
            }
        }
    }

    @Override
    public Object read(ScanInput in) {
        short header = ValueReader.readShort(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        List<String> visited = new ArrayList<>();
        String[] strings = new String[8];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = BitPacker.isBitClear(header, i + 1) ? ValueReader.readString(in, visited) : null;
        }
        return new JavaToolchain_1_0(id, strings[0], strings[1], strings[2], strings[3], strings[4], strings[5], strings[6], strings[7]);
    }

    private static String[] strings(JavaToolchain_1_0 event) {
        // This order must match the constructor's parameter order used in read, because read fills
        // its array by bit position and passes it straight through.
        return new String[]{event.javaVersion, event.javaVendor, event.runtimeName, event.runtimeVersion, event.jvmName, event.jvmVersion, event.jvmVendor, event.architecture};
    }
}
