/*
 * Encodes the JVM description as a header short and its nine strings, skipping empty ones, and
 * decoding rebuilds Jvm_1_0 from the same positions. The fields array in write and the f array in
 * read must list the fields in the same order. One string table spans all nine strings of an
 * event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.Jvm_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a header short, then each of the nine strings that is non-empty, in field order, as the
 * Maven JVM event does.
 */
public class JvmSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        Jvm_1_0 e = (Jvm_1_0) value;
        String[] fields = {e.version, e.vendor, e.runtimeName, e.runtimeVersion, e.classVersion, e.vmInfo, e.vmName, e.vmVersion, e.vmVendor};
        Map<String, Integer> visitedStrings = new HashMap<>();
        // Nine flags need a short, and bit i belongs to fields[i].
        short header = SerializationHelper.writeShort(BitPacker.packBits(
            SerializationHelper.isNonEmpty(fields[0]), SerializationHelper.isNonEmpty(fields[1]), SerializationHelper.isNonEmpty(fields[2]),
            SerializationHelper.isNonEmpty(fields[3]), SerializationHelper.isNonEmpty(fields[4]), SerializationHelper.isNonEmpty(fields[5]),
            SerializationHelper.isNonEmpty(fields[6]), SerializationHelper.isNonEmpty(fields[7]), SerializationHelper.isNonEmpty(fields[8])), out);
        for (int i = 0; i < fields.length; i++) {
            if (BitPacker.isBitClear(header, i)) {
                SerializationHelper.writeString(fields[i], out, visitedStrings);
            }
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        short header = ValueReader.readShort(in);
        String[] f = new String[9];
        for (int i = 0; i < f.length; i++) {
            // A skipped field comes back as "" rather than null, unlike the strings in
            // JavaToolchain10Serializer.
            f[i] = BitPacker.isBitClear(header, i) ? ValueReader.readString(in, visitedStrings) : "";
        }
        return new Jvm_1_0(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
    }
}
