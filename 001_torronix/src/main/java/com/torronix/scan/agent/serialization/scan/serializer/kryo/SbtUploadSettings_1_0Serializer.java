/*
 * Stores upload settings as a single flags byte whose bit 0 carries the one boolean. read rebuilds
 * it from isBitClear on that bit, so the writer's BitFlags.of and this test must agree on what bit
 * 0 means.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtBuildScanUploadSettings_1_0;

public class SbtUploadSettings_1_0Serializer extends AbstractKryoSerializer<SbtBuildScanUploadSettings_1_0> {

    @Override
    public void serialize(SbtBuildScanUploadSettings_1_0 value, EventOutput out) {
        FieldWriter.write(BitFlags.of(value.backgroundUpload), out);
    }

    @Override
    public SbtBuildScanUploadSettings_1_0 read(ScanInput in) {
        byte flags = FieldReader.readByte(in);
        return new SbtBuildScanUploadSettings_1_0(BitFlags.isBitClear(flags, 0));
    }
}
