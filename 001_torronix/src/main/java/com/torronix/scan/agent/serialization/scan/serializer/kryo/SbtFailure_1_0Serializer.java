/*
 * Encodes a failure as a flag byte, then the task id, the message and the exception id, each
 * written only when its bit is clear. Bits 0 to 2 follow taskId, message and exceptionId, and a
 * set bit reads back as null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtFailure_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtFailure_1_0Serializer extends AbstractKryoSerializer<SbtFailure_1_0> {

    @Override
    public void serialize(SbtFailure_1_0 value, EventOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte flags = FieldWriter.write(BitFlags.of(
            FieldWriter.flag((Object) value.taskId),
            FieldWriter.flag((Object) value.message),
            FieldWriter.flag((Object) value.exceptionId)
        ), out);
        if (BitFlags.isBitClear(flags, 0)) {
            // longValue is reached only when bit 0 is clear, so a Long flagged absent is never
            // unboxed here.
            FieldWriter.write(value.taskId.longValue(), out);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            FieldWriter.writeString(value.message, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 2)) {
            // As with taskId, the unboxing happens only inside the bit 2 check.
            FieldWriter.write(value.exceptionId.longValue(), out);
        }
    }

    @Override
    public SbtFailure_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        // The ternaries return null for a set bit, and each long is read only when its bit is
        // clear, in the order taskId, message, exceptionId.
        return new SbtFailure_1_0(BitFlags.isBitClear(flags, 0) ? FieldReader.readLongValue(in) : null,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 2) ? FieldReader.readLongValue(in) : null);
    }
}
