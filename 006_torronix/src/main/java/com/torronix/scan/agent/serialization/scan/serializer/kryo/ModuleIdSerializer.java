/*
 * Writes and reads a capability's group, name and version as a header byte and up to three
 * strings, using the caller's string table. group and name are omitted when empty and come back as
 * empty strings. version is omitted only when null and comes back as null, so an empty version is
 * still written.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.Capability_1_0;

import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.packBits;

public class ModuleIdSerializer {

    static void writeModuleId(Capability_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // Example: group "g", name "n" and a null version give packBits(true, true, false) = 0b100
        // = 4, followed by two strings.
        byte header = SerializationHelper.writeByte(packBits(
            SerializationHelper.isNonEmpty(event.group),
            SerializationHelper.isNonEmpty(event.name),
            SerializationHelper.isNotNull(event.version)
        ), out);

        if (isBitClear(header, 0)) {
            SerializationHelper.writeString(event.group, out, visitedStrings);
        }
        if (isBitClear(header, 1)) {
            SerializationHelper.writeString(event.name, out, visitedStrings);
        }
        if (isBitClear(header, 2)) {
            SerializationHelper.writeString(event.version, out, visitedStrings);
        }
    }

    static Capability_1_0 readModuleId(ScanInput in, List<String> visitedStrings) {

        byte header = ValueReader.readByte(in);
        String group = isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        String name = isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        // The default here is null, unlike the other two fields, because the writer drops version
        // only when it is null.
        String version = isBitClear(header, 2) ? ValueReader.readString(in, visitedStrings) : null;

        return new Capability_1_0(group, name, version);
    }

}
