/*
 * Writes a started test suite as a flags byte and its id, then four optional fields in bit order 0
 * to 3: task id, name, framework and fork options id. read decodes them in the same order and
 * returns null for each field whose bit is set.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.test.SbtTestSuiteStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtTestSuiteStarted_1_0Serializer extends AbstractKryoSerializer<SbtTestSuiteStarted_1_0> {

    @Override
    public void serialize(SbtTestSuiteStarted_1_0 value, EventOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte flags = FieldWriter.write(BitFlags.of(
            FieldWriter.flag((Object) value.taskId),
            FieldWriter.flag((Object) value.name),
            FieldWriter.flag((Object) value.framework),
            FieldWriter.flag((Object) value.forkOptionsId)
        ), out);
        FieldWriter.write(value.id, out);
        if (BitFlags.isBitClear(flags, 0)) {
            // Boxed ids are written as plain longs, so on the stream the task id and fork options
            // id are encoded the same way as the required id.
            FieldWriter.write(value.taskId.longValue(), out);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            FieldWriter.writeString(value.name, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 2)) {
            // Name and framework share the same string state, so the reader must read them in this
            // order for its list to line up.
            FieldWriter.writeString(value.framework, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 3)) {
            FieldWriter.write(value.forkOptionsId.longValue(), out);
        }
    }

    @Override
    public SbtTestSuiteStarted_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        return new SbtTestSuiteStarted_1_0(FieldReader.readLongValue(in),
            BitFlags.isBitClear(flags, 0) ? FieldReader.readLongValue(in) : null,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 2) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 3) ? FieldReader.readLongValue(in) : null);
    }
}
