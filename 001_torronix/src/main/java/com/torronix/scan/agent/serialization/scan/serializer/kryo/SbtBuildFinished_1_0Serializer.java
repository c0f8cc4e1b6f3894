/*
 * Packs the failed outcome of a finished build into a single flag byte.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtBuildFinished_1_0;

public class SbtBuildFinished_1_0Serializer extends AbstractKryoSerializer<SbtBuildFinished_1_0> {

    @Override
    public void serialize(SbtBuildFinished_1_0 value, EventOutput out) {
        // The byte is the whole payload; nothing follows it.
        FieldWriter.write(BitFlags.of(value.failed), out);
    }

    @Override
    public SbtBuildFinished_1_0 read(ScanInput in) {
        byte flags = FieldReader.readByte(in);
        // failed is rebuilt from whether bit 0 is clear, so this test and the bit set by
        // BitFlags.of must keep the same meaning.
        return new SbtBuildFinished_1_0(BitFlags.isBitClear(flags, 0));
    }
}
