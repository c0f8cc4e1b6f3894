package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.eventmodel.sbt.SbtProjectId_2_0;

import java.util.HashMap;
import java.util.Map;

public class SbtProjectId_2_0Serializer extends AbstractKryoSerializer<SbtProjectId_2_0> {

    @Override
    public void serialize(SbtProjectId_2_0 value, EventOutput kout) {
        writeEvent(value, kout, new HashMap<>());
    }

    /**
     * Bits 0 to 2 mark id, buildId and name. buildId takes the place of 1_0's buildUri string.
     */
    public static void writeEvent(SbtProjectId_2_0 event, EventOutput out, Map<String, Integer> visitedStrings) {
        byte flags = FieldWriter.write(
            BitFlags.of(
                // id
                FieldWriter.flag(event.id),
                // buildId
                FieldWriter.flag(event.buildId),
                // name
                FieldWriter.flag(event.name)
            )
            , out);
        if (BitFlags.isSet((short)flags, 0)) {
            // id
            FieldWriter.write(event.id, out);
        }
        if (BitFlags.isSet((short)flags, 1)) {
            // buildId
            FieldWriter.write(event.buildId, out);
        }
        if (BitFlags.isSet((short)flags, 2)) {
            // name
            FieldWriter.writeString(event.name, out, visitedStrings);
        }
    }
}
