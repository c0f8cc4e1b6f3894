/*
 * Encodes the JVM's version, vendor, runtime and VM details as flag bits followed by only the
 * strings whose bit is clear. There are nine optional fields, so the flags go in a short rather
 * than a byte. Bits 0 to 8 follow version, vendor, runtimeName, runtimeVersion, classVersion,
 * vmInfo, vmName, vmVersion and vmVendor, and a set bit reads back as null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtJvm_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtJvm_1_0Serializer extends AbstractKryoSerializer<SbtJvm_1_0> {

    @Override
    public void serialize(SbtJvm_1_0 value, EventOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<>();
        // Nine flags need bits 0 to 8, and a byte holds only bits 0 to 7, so the flags use
        // packBits and writeShort; vmVendor at bit 8 would not fit in a byte.
        short flags = FieldWriter.writeShort(BitFlags.packBits(
            FieldWriter.flag((Object) value.version),
            FieldWriter.flag((Object) value.vendor),
            FieldWriter.flag((Object) value.runtimeName),
            FieldWriter.flag((Object) value.runtimeVersion),
            FieldWriter.flag((Object) value.classVersion),
            FieldWriter.flag((Object) value.vmInfo),
            FieldWriter.flag((Object) value.vmName),
            FieldWriter.flag((Object) value.vmVersion),
            FieldWriter.flag((Object) value.vmVendor)
        ), out);
        // Each field is written only when its bit is clear, and in bit order, which is the order
        // the reader expects.
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(value.version, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            FieldWriter.writeString(value.vendor, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 2)) {
            FieldWriter.writeString(value.runtimeName, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 3)) {
            FieldWriter.writeString(value.runtimeVersion, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 4)) {
            FieldWriter.writeString(value.classVersion, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 5)) {
            FieldWriter.writeString(value.vmInfo, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 6)) {
            FieldWriter.writeString(value.vmName, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 7)) {
            FieldWriter.writeString(value.vmVersion, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 8)) {
            // Bit 8, the one that needs the short, is checked last.
            FieldWriter.writeString(value.vmVendor, out, visitedStrings);
        }
    }

    @Override
    public SbtJvm_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        // Must read a short to match writeShort, or every field after it would be read out of
        // step.
        short flags = FieldReader.readShort(in);
        // Arguments are evaluated left to right, so each read follows the bit order from 0 to 8,
        // with a set bit giving null.
        return new SbtJvm_1_0(BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 2) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 3) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 4) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 5) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 6) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 7) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 8) ? FieldReader.readString(in, visitedStrings) : null);
    }
}
