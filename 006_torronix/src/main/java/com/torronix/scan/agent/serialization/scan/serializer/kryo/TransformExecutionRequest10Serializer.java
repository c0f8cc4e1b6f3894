/*
 * Encodes and decodes TransformExecutionRequest_1_0, which carries three long ids. write records
 * in a one-byte header which ids are non-zero and writes only those. read mirrors the header and
 * supplies 0L for each skipped id, so a zero id and an absent one read back the same.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TransformExecutionRequest_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TransformExecutionRequest_1_0: a header with one bit per field in field order (set when the field is null or 0 and not
 * written), then the fields written.
 */
public class TransformExecutionRequest10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TransformExecutionRequest_1_0 event = (TransformExecutionRequest_1_0) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // The three ids use bits 0 to 2 in this order, and read tests the same positions in the
        // same order.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.nodeId),
            !SerializationHelper.isDefault(event.identificationId),
            !SerializationHelper.isDefault(event.executionId)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.nodeId, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.identificationId, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeLong(event.executionId, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        // readHeader reads a single byte, the same as readByte, matching the one byte written by
        // writeByte.
        byte header = ValueReader.readHeader(in);
        // For nodeId 5, identificationId 0 and executionId 9, only bit 1 marks a skipped field.
        // The stream then holds the header and two longs, and identificationId reads back as 0L.
        long nodeId = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        long identificationId = BitPacker.isBitClear(header, 1) ? ValueReader.readLong(in) : 0L;
        long executionId = BitPacker.isBitClear(header, 2) ? ValueReader.readLong(in) : 0L;
        return new TransformExecutionRequest_1_0(nodeId, identificationId, executionId);
    }
}
