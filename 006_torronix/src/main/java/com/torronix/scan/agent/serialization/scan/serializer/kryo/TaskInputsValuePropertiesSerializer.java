/*
 * Round-trips a TaskInputsValueProperties_1_0 as a header byte, then the long id and the hash
 * list, each only when present. Each hash is sent as its own byte array after a count.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskInputsValueProperties_1_0;

import java.util.Collections;

/**
 * TASK_INPUTS_VALUE_PROPERTIES_1_0: header bits 0 id, 1 hashes; the hashes as a count, then each
 * hash's bytes.
 */
public class TaskInputsValuePropertiesSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TaskInputsValueProperties_1_0 event = (TaskInputsValueProperties_1_0) value;
        // Bit 1 depends on the list being non-empty, not just non-null, so an empty hash list adds
        // no bytes after the header.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.hashes)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            // Writes a count, then each hash's bytes. For example, two hashes write int 2 followed
            // by two writeBytes records.
            SerializationHelper.writeInt(event.hashes.size(), out);
            for (byte[] hash : event.hashes) {
                SerializationHelper.writeBytes(hash, out);
            }
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readByte(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        // A missing list reads back as an empty list rather than null, so an empty list written
        // here also reads back empty.
        return new TaskInputsValueProperties_1_0(id, BitPacker.isBitClear(header, 1)
            ? ValueReader.readList(() -> ValueReader.readBytes(in), in)
            : Collections.<byte[]>emptyList());
    }
}
