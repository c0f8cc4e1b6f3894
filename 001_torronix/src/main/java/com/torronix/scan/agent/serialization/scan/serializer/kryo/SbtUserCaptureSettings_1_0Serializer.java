/*
 * Stores capture settings as a single flags byte whose bit 0 carries the buildLogging boolean.
 * read rebuilds it from isBitClear on that bit, so the writer's BitFlags.of and this test must
 * agree on what bit 0 means.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtUserCaptureSettings_1_0;

public class SbtUserCaptureSettings_1_0Serializer extends AbstractKryoSerializer<SbtUserCaptureSettings_1_0> {

    @Override
    public void serialize(SbtUserCaptureSettings_1_0 value, EventOutput out) {
        FieldWriter.write(BitFlags.of(value.buildLogging), out);
    }

    @Override
    public SbtUserCaptureSettings_1_0 read(ScanInput in) {
        byte flags = FieldReader.readByte(in);
        return new SbtUserCaptureSettings_1_0(BitFlags.isBitClear(flags, 0));
    }
}
