/*
 * Encodes and decodes TransformExecutionStarted_1_0, whose only field is a long id: a header byte,
 * then the id only when it is non-zero.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TransformExecutionStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TransformExecutionStarted_1_0: a header with one bit per field in field order (set when the field is null or 0 and not
 * written), then the fields written.
 */
public class TransformExecutionStarted10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TransformExecutionStarted_1_0 event = (TransformExecutionStarted_1_0) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // The header byte is written even though there is a single field. This lets read always
        // consume one byte first, as every serializer here does.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readHeader(in);
        // A skipped id reads back as 0L, the same value that caused it to be skipped.
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        return new TransformExecutionStarted_1_0(id);
    }
}
