/*
 * Writes a finished test suite as a flags byte, its id and, when bit 0 is clear, the result
 * string. read reverses this and yields a null result when the bit is set.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.test.SbtTestSuiteFinished_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtTestSuiteFinished_1_0Serializer extends AbstractKryoSerializer<SbtTestSuiteFinished_1_0> {

    @Override
    public void serialize(SbtTestSuiteFinished_1_0 value, EventOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte flags = FieldWriter.write(BitFlags.of(FieldWriter.flag((Object) value.result)), out);
        FieldWriter.write(value.id, out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(value.result, out, visitedStrings);
        }
    }

    @Override
    public SbtTestSuiteFinished_1_0 read(ScanInput in) {
        // The reader's string list starts empty on each call, matching the writer's fresh map, so
        // no string state carries over between values.
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        return new SbtTestSuiteFinished_1_0(FieldReader.readLongValue(in), BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null);
    }
}
