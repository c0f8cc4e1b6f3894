/*
 * Stores the six build mode booleans as bits 0 to 5 of a single byte, with no other payload.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtBuildModes_1_0;

public class SbtBuildModes_1_0Serializer extends AbstractKryoSerializer<SbtBuildModes_1_0> {

    @Override
    public void serialize(SbtBuildModes_1_0 value, EventOutput out) {
        // Argument order fixes each bit: offline is bit 0 and continuous is bit 5, so putting a
        // mode in the middle would move every mode after it.
        FieldWriter.write(BitFlags.of(
            value.offline,
            value.batch,
            value.interactive,
            value.client,
            value.server,
            value.continuous
        ), out);
    }

    @Override
    public SbtBuildModes_1_0 read(ScanInput in) {
        byte flags = FieldReader.readByte(in);
        // Each mode comes back as whether its bit is clear, in the same order as the bits were
        // written.
        return new SbtBuildModes_1_0(BitFlags.isBitClear(flags, 0),
            BitFlags.isBitClear(flags, 1),
            BitFlags.isBitClear(flags, 2),
            BitFlags.isBitClear(flags, 3),
            BitFlags.isBitClear(flags, 4),
            BitFlags.isBitClear(flags, 5));
    }
}
