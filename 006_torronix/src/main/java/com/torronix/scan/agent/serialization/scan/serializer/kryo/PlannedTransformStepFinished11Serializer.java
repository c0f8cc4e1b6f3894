/*
 * Round-trips a PlannedTransformStepFinished_1_1 as one header byte followed by up to three
 * values: the long id, the boxed failure id and the outcome enum. Each value is written only when
 * its header bit is clear. read() checks the same bits in the same order, so the byte layout is
 * header, id, failureId, outcome, with absent entries simply skipped.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.PlannedTransformStepFinished_1_1;
import com.torronix.scan.eventmodel.artifacttransforms.TransformOutcome_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PlannedTransformStepFinished_1_1: a header with one bit per field in field order (set when the field is null or 0 and not
 * written), then the fields written.
 */
public class PlannedTransformStepFinished11Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        PlannedTransformStepFinished_1_1 event = (PlannedTransformStepFinished_1_1) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id),
            !SerializationHelper.isNull(event.failureId),
            !SerializationHelper.isNull(event.outcome)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            // failureId is a boxed Long tested for null, not for zero, so a failure id of 0 is
            // still written.
            SerializationHelper.writeLong(event.failureId, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            // The outcome is the last field, so a missing outcome adds nothing after the failure
            // id.
            SerializationHelper.writeEnum(event.outcome, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readHeader(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        // The result stays a boxed Long so that an absent failure id reads back as null. The
        // primitive id falls back to 0L instead.
        Long failureId = BitPacker.isBitClear(header, 1) ? ValueReader.readLong(in) : null;
        // readEnum receives the full values() array so it can turn what writeEnum wrote back into
        // a TransformOutcome_1 constant.
        TransformOutcome_1 outcome = BitPacker.isBitClear(header, 2) ? ValueReader.readEnum(TransformOutcome_1.values(), in) : null;
        return new PlannedTransformStepFinished_1_1(id, failureId, outcome);
    }
}
