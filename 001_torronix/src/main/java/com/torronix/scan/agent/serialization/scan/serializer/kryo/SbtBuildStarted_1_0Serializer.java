/*
 * Encodes the sbt version of a started build as a flag byte, then the version string only when bit
 * 0 is clear.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtBuildStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtBuildStarted_1_0Serializer extends AbstractKryoSerializer<SbtBuildStarted_1_0> {

    @Override
    public void serialize(SbtBuildStarted_1_0 value, EventOutput out) {
        // A string table for this one event, shared between the writer and the reader.
        Map<String, Integer> visitedStrings = new HashMap<>();
        // Bit 0 follows sbtVersion; when it is set the byte is the whole payload.
        byte flags = FieldWriter.write(BitFlags.of(FieldWriter.flag((Object) value.sbtVersion)), out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(value.sbtVersion, out, visitedStrings);
        }
    }

    @Override
    public SbtBuildStarted_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        // Nothing more is read when bit 0 is set, and sbtVersion is then null.
        return new SbtBuildStarted_1_0(BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null);
    }
}
