/*
 * Encodes a build id as a flag byte, then the id, which is always present, then buildUri only when
 * bit 0 is clear.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtBuildId_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtBuildId_1_0Serializer extends AbstractKryoSerializer<SbtBuildId_1_0> {

    @Override
    public void serialize(SbtBuildId_1_0 value, EventOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte flags = FieldWriter.write(BitFlags.of(FieldWriter.flag((Object) value.buildUri)), out);
        // Written between the flags and the URI whatever the flags say, so the reader takes it
        // second.
        FieldWriter.write(value.id, out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(value.buildUri, out, visitedStrings);
        }
    }

    @Override
    public SbtBuildId_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        // The long is read before the optional string to match the write order. A set bit 0 gives
        // a null buildUri and reads nothing more.
        return new SbtBuildId_1_0(FieldReader.readLongValue(in), BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null);
    }
}
