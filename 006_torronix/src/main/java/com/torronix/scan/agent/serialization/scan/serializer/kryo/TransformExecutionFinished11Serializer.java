/*
 * Encodes and decodes one TransformExecutionFinished_1_1 event. write packs nine presence tests
 * into a header, writes it, then writes each present field in declaration order. read takes the
 * same header and reads the fields back in that order, giving 0 for id and null for the rest when
 * a field was skipped. String fields share one per-event table, a map while writing and a list
 * while reading, so both sides must visit the string fields in the same sequence for
 * back-references to resolve.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TransformExecutionFinished_1_1;
import com.torronix.scan.eventmodel.artifacttransforms.TransformExecutionOutcome_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TransformExecutionFinished_1_1: a two-byte header with one bit per field in field order (set when the field is null or 0 and not
 * written), then the fields written.
 */
public class TransformExecutionFinished11Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TransformExecutionFinished_1_1 event = (TransformExecutionFinished_1_1) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // Nine fields need bits 0 to 8, one more than a byte holds, so this header is a short and
        // read must use readShort to match. The header kept from this call drives every test
        // below, so a field is written exactly when the reader will look for it.
        short header = SerializationHelper.writeShort(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id),
            !SerializationHelper.isNull(event.failureId),
            !SerializationHelper.isNull(event.outcome),
            !SerializationHelper.isNull(event.executionReasons),
            !SerializationHelper.isNull(event.cachingDisabledReasonCategory),
            !SerializationHelper.isNull(event.cachingDisabledReasonMessage),
            !SerializationHelper.isNull(event.originBuildInvocationId),
            !SerializationHelper.isNull(event.originBuildCacheKeyBytes),
            !SerializationHelper.isNull(event.originExecutionTime)
        ), out);
        // Nothing in the stream marks where one field ends and the next begins. The reader can
        // only stay aligned by testing bits and reading values in this exact order.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.failureId, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeEnum(event.outcome, out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            // executionReasons goes through writeList, whose form readNullableList decodes: a null
            // bitmap, the count, then only the non-null items. Each item is a string in the shared
            // table.
            SerializationHelper.writeList(event.executionReasons, reason -> SerializationHelper.writeString(reason, out, visitedStrings), out);
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeString(event.cachingDisabledReasonCategory, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 5)) {
            SerializationHelper.writeString(event.cachingDisabledReasonMessage, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 6)) {
            SerializationHelper.writeString(event.originBuildInvocationId, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 7)) {
            SerializationHelper.writeBytes(event.originBuildCacheKeyBytes, out);
        }
        if (BitPacker.isBitClear(header, 8)) {
            SerializationHelper.writeLong(event.originExecutionTime, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        short header = ValueReader.readShort(in);
        // id is a primitive long, so an absent id comes back as 0L, the value that caused it to be
        // skipped. Every other absent field in this event comes back as null.
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        Long failureId = BitPacker.isBitClear(header, 1) ? ValueReader.readLong(in) : null;
        // readEnum indexes values() with the decoded short, so reordering the
        // TransformExecutionOutcome_1 constants would change what existing data decodes to.
        TransformExecutionOutcome_1 outcome = BitPacker.isBitClear(header, 2) ? ValueReader.readEnum(TransformExecutionOutcome_1.values(), in) : null;
        List<String> executionReasons = BitPacker.isBitClear(header, 3) ? ValueReader.readNullableList(() -> ValueReader.readString(in, visitedStrings), in) : null;
        String cachingDisabledReasonCategory = BitPacker.isBitClear(header, 4) ? ValueReader.readString(in, visitedStrings) : null;
        String cachingDisabledReasonMessage = BitPacker.isBitClear(header, 5) ? ValueReader.readString(in, visitedStrings) : null;
        String originBuildInvocationId = BitPacker.isBitClear(header, 6) ? ValueReader.readString(in, visitedStrings) : null;
        byte[] originBuildCacheKeyBytes = BitPacker.isBitClear(header, 7) ? ValueReader.readBytes(in) : null;
        Long originExecutionTime = BitPacker.isBitClear(header, 8) ? ValueReader.readLong(in) : null;
        return new TransformExecutionFinished_1_1(id, failureId, outcome, executionReasons, cachingDisabledReasonCategory, cachingDisabledReasonMessage, originBuildInvocationId, originBuildCacheKeyBytes, originExecutionTime);
    }
}
