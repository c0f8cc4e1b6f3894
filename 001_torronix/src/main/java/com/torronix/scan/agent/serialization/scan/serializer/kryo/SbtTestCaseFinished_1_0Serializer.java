/*
 * Writes a finished test case as a flags byte, its id and suite id, the optional name and status
 * strings under bits 0 and 1, and a trailing duration long. read takes them back in the same
 * order, with null for a set bit.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.test.SbtTestCaseFinished_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtTestCaseFinished_1_0Serializer extends AbstractKryoSerializer<SbtTestCaseFinished_1_0> {

    @Override
    public void serialize(SbtTestCaseFinished_1_0 value, EventOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte flags = FieldWriter.write(BitFlags.of(
            FieldWriter.flag((Object) value.name),
            FieldWriter.flag((Object) value.status)
        ), out);
        FieldWriter.write(value.id, out);
        FieldWriter.write(value.suiteId, out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(value.name, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            FieldWriter.writeString(value.status, out, visitedStrings);
        }
        // Duration is written unconditionally after the optional strings, so the reader reaches it
        // only after handling both string bits.
        FieldWriter.write(value.duration, out);
    }

    @Override
    public SbtTestCaseFinished_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        // Arguments run left to right as id, suite id, name, status and duration, which matches
        // the write order.
        return new SbtTestCaseFinished_1_0(FieldReader.readLongValue(in),
            FieldReader.readLongValue(in),
            BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readString(in, visitedStrings) : null,
            FieldReader.readLongValue(in));
    }
}
