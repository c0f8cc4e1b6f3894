/*
 * Encodes version 2 of the project id event: a flag byte for id, buildId and name, then id and
 * buildId as plain longs and name through the string table. Unlike 1_0, the build is referenced by
 * a number instead of a buildUri string. Both ids are written with FieldWriter.write and read back
 * with readLongValue rather than writeId and readLong.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtProjectId_2_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtProjectId_2_0Serializer extends AbstractKryoSerializer<SbtProjectId_2_0> {

    @Override
    public void serialize(SbtProjectId_2_0 value, EventOutput kout) {
        writeEvent(value, kout, new HashMap<>());
    }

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
        if (BitFlags.isBitClear((short)flags, 0)) {
            // id
            FieldWriter.write(event.id, out);
        }
        if (BitFlags.isBitClear((short)flags, 1)) {
            // buildId
            FieldWriter.write(event.buildId, out);
        }
        if (BitFlags.isBitClear((short)flags, 2)) {
            // name
            FieldWriter.writeString(event.name, out, visitedStrings);
        }
    }

    @Override
    public SbtProjectId_2_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        // A cleared bit means the value follows; a set bit yields 0 for either id and null for the
        // name. For example, flags with only bit 2 set read both ids from the stream and give a
        // null name.
        return new SbtProjectId_2_0(
            BitFlags.isBitClear(flags, 0) ? FieldReader.readLongValue(in) : 0,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readLongValue(in) : 0,
            BitFlags.isBitClear(flags, 2) ? FieldReader.readString(in, visitedStrings) : null);
    }
}
