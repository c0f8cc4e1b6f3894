/*
 * Writes and reads the one maxMemory number of a memory stats event, with no flag byte in front
 * because the field is always present.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtBasicMemoryStats_1_0;

public class SbtBasicMemoryStats_1_0Serializer extends AbstractKryoSerializer<SbtBasicMemoryStats_1_0> {

    @Override
    public void serialize(SbtBasicMemoryStats_1_0 value, EventOutput out) {
        FieldWriter.write(value.maxMemory, out);
    }

    @Override
    public SbtBasicMemoryStats_1_0 read(ScanInput in) {
        // Reads back the same long form that FieldWriter.write used for maxMemory in serialize.
        return new SbtBasicMemoryStats_1_0(FieldReader.readLongValue(in));
    }
}
