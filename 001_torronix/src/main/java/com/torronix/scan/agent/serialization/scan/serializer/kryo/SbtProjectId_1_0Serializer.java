/*
 * Encodes a project id event as a flag byte for id, buildUri and name, then each present field in
 * that order. The id goes through writeId and the two strings through the shared string table.
 * Read decodes the same order, giving 0 for a missing id and null for missing strings.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtProjectId_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtProjectId_1_0Serializer extends AbstractKryoSerializer<SbtProjectId_1_0> {


    @Override
    public void serialize(SbtProjectId_1_0 value, EventOutput kout) {
        writeEvent(value, kout, new HashMap<>());
    }

    public static void writeEvent(SbtProjectId_1_0 event, EventOutput out, Map<String, Integer> visitedStrings) {
        byte flags = FieldWriter.write(
            BitFlags.of(
                // id
                FieldWriter.flag(event.id),
                // buildUri
                FieldWriter.flag(event.buildUri),
                // name
                FieldWriter.flag(event.name)
            )
            , out);
        if (BitFlags.isBitClear((short)flags, 0)) {
            // id
            FieldWriter.writeId(event.id, out);
        }
        // buildUri and name use the same visitedStrings map, and read feeds both into one list, so
        // their write order must match read order.
        if (BitFlags.isBitClear((short)flags, 1)) {
            // buildUri
            FieldWriter.writeString(event.buildUri, out, visitedStrings);
        }
        if (BitFlags.isBitClear((short)flags, 2)) {
            // name
            FieldWriter.writeString(event.name, out, visitedStrings);
        }
    }

    @Override
    public SbtProjectId_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        // id is read with readLong, the counterpart used wherever writeId writes a value, as in
        // SbtScopeSerializer and SbtStackTraceSerializer.
        return new SbtProjectId_1_0(
            BitFlags.isBitClear(flags, 0) ? FieldReader.readLong(in) : 0,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 2) ? FieldReader.readString(in, visitedStrings) : null);
    }
}
