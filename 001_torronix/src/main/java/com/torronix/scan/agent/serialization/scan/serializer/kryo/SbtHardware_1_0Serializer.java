/*
 * Writes and reads the processor count as one int, with no flag byte.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtHardware_1_0;

public class SbtHardware_1_0Serializer extends AbstractKryoSerializer<SbtHardware_1_0> {

    @Override
    public void serialize(SbtHardware_1_0 value, EventOutput out) {
        FieldWriter.write(value.numProcessors, out);
    }

    @Override
    public SbtHardware_1_0 read(ScanInput in) {
        // Reads the int form that FieldWriter.write gave numProcessors.
        return new SbtHardware_1_0(FieldReader.readInt(in));
    }
}
