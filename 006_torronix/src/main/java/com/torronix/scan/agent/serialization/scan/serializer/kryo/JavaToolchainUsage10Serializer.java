/*
 * Serializes which toolchain a task used. A one-byte header is followed by whichever of task id,
 * toolchain id and tool name the header marks as written. Read takes them back in the same order
 * and fills in 0 or null for the rest.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.java.JavaToolchainUsage_1_0;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * JavaToolchainUsage_1_0: a header with one bit per field in field order (set when the field is 0
 * or empty and not written), then the task, the toolchain and the tool's name.
 */
public class JavaToolchainUsage10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        JavaToolchainUsage_1_0 event = (JavaToolchainUsage_1_0) value;
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.task),
            !SerializationHelper.isDefault(event.toolchain),
            !SerializationHelper.isDefault(event.toolName)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.toolchain, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            // The tool name is the only string, so a fresh map is made per call. The reader starts
            // a fresh list at the matching point.
            SerializationHelper.writeString(event.toolName, out, new HashMap<>());
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readHeader(in);
        // A task or toolchain id of 0 is not written and comes back as 0, so both longs round-trip
        // exactly.
        long task = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        long toolchain = BitPacker.isBitClear(header, 1) ? ValueReader.readLong(in) : 0L;
        String toolName = BitPacker.isBitClear(header, 2) ? ValueReader.readString(in, new ArrayList<>()) : null;
        return new JavaToolchainUsage_1_0(task, toolchain, toolName);
    }
}
