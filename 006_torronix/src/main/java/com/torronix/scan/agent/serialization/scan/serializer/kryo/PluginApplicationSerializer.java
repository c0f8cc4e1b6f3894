/*
 * Converts PluginApplicationStarted_1_0 events to and from a scan stream. A single header byte
 * carries one skip flag per field for all eight fields, followed by the long id, six strings and
 * an enum, each written only when its flag is clear. Some fields are skipped when default and
 * others only when null, and the reader restores each skipped field with the matching kind of
 * value: 0, an empty string, null or a fixed enum constant. The top-level methods make a fresh
 * string collection per event and hand it to every string call.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginApplicationSerializer extends BaseEventSerializer {

    public com.torronix.scan.eventmodel.PluginApplicationStarted_1_0 readPluginApplication(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readPluginApplicationFields(kin, visitedStrings);
    }

    public void writePluginApplication(com.torronix.scan.eventmodel.PluginApplicationStarted_1_0 value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writePluginApplicationFields(value, kout, visitedStrings);
    }

    public static void writePluginApplicationFields(com.torronix.scan.eventmodel.PluginApplicationStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Eight flags occupy bits 0 through 7, so every bit of the header byte is used.
        // targetPath, inferredVersion and inferredId are flagged only when null, while id,
        // targetType, buildPath, pluginClassName and codeSourceType are flagged when default. An
        // empty targetPath is not null, so it is written and comes back as an empty string.
        byte header = ValueWriter.writeHeader(BitFlags.pack(ValueWriter.isDefault(event.id),
                ValueWriter.isDefault(event.targetType), ValueWriter.isNull(event.targetPath),
                ValueWriter.isDefault(event.buildPath), ValueWriter.isDefault(event.pluginClassName),
                ValueWriter.isNull(event.inferredVersion), ValueWriter.isNull(event.inferredId),
                ValueWriter.isDefault(event.codeSourceType)), out);
        if (BitFlags.isBitClear(header, 0)) {
            // The id is written only when it is not default, so a typical event with a real id
            // pays for the long.
            ValueWriter.writeLong(event.id, out);
        }
        if (BitFlags.isBitClear(header, 1)) {
            ValueWriter.writeString(event.targetType, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 2)) {
            ValueWriter.writeString(event.targetPath, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 3)) {
            ValueWriter.writeString(event.buildPath, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 4)) {
            ValueWriter.writeString(event.pluginClassName, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 5)) {
            ValueWriter.writeString(event.inferredVersion, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 6)) {
            ValueWriter.writeString(event.inferredId, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 7)) {
            // The enum is the last field, so the reader must have consumed all preceding strings
            // before decoding it.
            ValueWriter.writeEnum(event.codeSourceType, out);
        }

    }


    public static com.torronix.scan.eventmodel.PluginApplicationStarted_1_0 readPluginApplicationFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.unpackNextByte(in);
        // A skipped id is rebuilt as 0L.
        long id = BitFlags.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        String targetType = BitFlags.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        // targetPath, inferredVersion and inferredId fall back to null because the writer flagged
        // them with isNull. The other strings fall back to empty strings because they were flagged
        // with isDefault.
        String targetPath = BitFlags.isBitClear(header, 2) ? ValueReader.readString(in, visitedStrings) : null;
        String buildPath = BitFlags.isBitClear(header, 3) ? ValueReader.readString(in, visitedStrings) : "";
        String pluginClassName = BitFlags.isBitClear(header, 4) ? ValueReader.readString(in, visitedStrings) : "";
        String inferredVersion = BitFlags.isBitClear(header, 5) ? ValueReader.readString(in, visitedStrings) : null;
        String inferredId = BitFlags.isBitClear(header, 6) ? ValueReader.readString(in, visitedStrings) : null;
        // A skipped code source type is rebuilt as the GRADLE_DISTRIBUTION constant. The reader
        // passes the enum's values() array to readEnum to turn the stored value back into a
        // constant.
        com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1 codeSourceType = BitFlags.isBitClear(header, 7) ? ValueReader.readEnum(com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1.values(), in) : com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1.GRADLE_DISTRIBUTION;

        return new com.torronix.scan.eventmodel.PluginApplicationStarted_1_0(id, targetType, targetPath, buildPath, pluginClassName, inferredVersion,
                inferredId, codeSourceType);

    }

    @Override
    public void writeObject(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for any object that is not a
        // PluginApplicationStarted_1_0.
        writePluginApplication((com.torronix.scan.eventmodel.PluginApplicationStarted_1_0) value, kout);
    }

    @Override
    public Object readObject(ScanInput kin) {
        return readPluginApplication(kin);
    }
}
