/*
 * Writes a started test case as a flags byte, the test case id and suite id, then the name only
 * when bit 0 is clear. read takes them back in that order, with null for a set bit.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.test.SbtTestCaseStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtTestCaseStarted_1_0Serializer extends AbstractKryoSerializer<SbtTestCaseStarted_1_0> {

    @Override
    public void serialize(SbtTestCaseStarted_1_0 value, EventOutput out) {
        // This map is created fresh for each call and used only by this value's strings; the
        // reader builds a matching list starting from empty.
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte flags = FieldWriter.write(BitFlags.of(FieldWriter.flag((Object) value.name)), out);
        FieldWriter.write(value.id, out);
        FieldWriter.write(value.suiteId, out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(value.name, out, visitedStrings);
        }
    }

    @Override
    public SbtTestCaseStarted_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        return new SbtTestCaseStarted_1_0(FieldReader.readLongValue(in),
            FieldReader.readLongValue(in),
            BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null);
    }
}
