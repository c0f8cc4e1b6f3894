/*
 * Encodes the requested commands as a bare list with no flag byte: the element count, then each
 * command through the shared string table. Read calls readList directly, pairing each element with
 * readString over one list scoped to the event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtRequestedCommands_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtRequestedCommandsSerializer extends AbstractKryoSerializer<SbtRequestedCommands_1_0> {

    @Override
    public void serialize(SbtRequestedCommands_1_0 value, EventOutput kout) {
        writeEvent(value, kout, new HashMap<>());
    }

    public static void writeEvent(SbtRequestedCommands_1_0 event, EventOutput out, Map<String, Integer> visitedStrings) {
        // commands
        writeCommands(event.commands, out, visitedStrings);
    }

    private static void writeCommands(List<? extends String> values, EventOutput out, Map<String, Integer> visitedStrings) {
        // Count first, so for two commands the output is 2 followed by the two string encodings,
        // and readList stops after two.
        FieldWriter.write(values.size(), out);
        for (String value : values) {
            FieldWriter.writeString(value, out, visitedStrings);
        }
    }

    @Override
    public SbtRequestedCommands_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        return new SbtRequestedCommands_1_0(FieldReader.readList(() -> FieldReader.readString(in, visitedStrings), in));
    }
}
