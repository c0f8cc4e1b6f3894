/*
 * Encodes and decodes TransformExecutionSkipped_1_0, a long id plus three optional origin fields.
 * write packs four presence flags into one header byte and writes the present fields in order.
 * read uses the same bits to decide what to read, defaulting id to 0L and the origin fields to
 * null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TransformExecutionSkipped_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TransformExecutionSkipped_1_0: a header with one bit per field in field order (set when the field is null or 0 and not
 * written), then the fields written.
 */
public class TransformExecutionSkipped10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TransformExecutionSkipped_1_0 event = (TransformExecutionSkipped_1_0) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id),
            !SerializationHelper.isNull(event.originBuildInvocationId),
            !SerializationHelper.isNull(event.originBuildCacheKeyBytes),
            !SerializationHelper.isNull(event.originExecutionTime)
        ), out);
        // Bits 0 to 3 follow the field order of the packBits call above. Changing one order
        // without the other would shift every later field.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeString(event.originBuildInvocationId, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            // readBytes reads this back by taking a var-int length and then that many bytes.
            SerializationHelper.writeBytes(event.originBuildCacheKeyBytes, out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeLong(event.originExecutionTime, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readHeader(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        // The reading table starts empty for each event and this is its only string, so it is
        // always read in full, never as a back-reference.
        String originBuildInvocationId = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : null;
        byte[] originBuildCacheKeyBytes = BitPacker.isBitClear(header, 2) ? ValueReader.readBytes(in) : null;
        // originExecutionTime is a boxed Long, so unlike id it reads back as null when absent.
        Long originExecutionTime = BitPacker.isBitClear(header, 3) ? ValueReader.readLong(in) : null;
        return new TransformExecutionSkipped_1_0(id, originBuildInvocationId, originBuildCacheKeyBytes, originExecutionTime);
    }
}
