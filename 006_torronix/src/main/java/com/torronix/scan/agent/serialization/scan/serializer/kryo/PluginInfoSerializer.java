/*
 * Serializes an AndroidPluginApplied_1_0 event as a byte header with three flags, then the flagged
 * fields. projectPath and pluginVersion follow as strings through the shared string table, and
 * pluginType as an enum constant written by SerializationHelper.writeEnum. On reading, the
 * constant is looked up in AndroidPluginType_1.values(), so the declaration order of that enum is
 * part of the stream format.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.AndroidPluginApplied_1_0;
import com.torronix.scan.eventmodel.android.AndroidPluginType_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginInfoSerializer extends BaseEventSerializer {

    public AndroidPluginApplied_1_0 readPluginInfo(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readPluginInfoFields(kin, visitedStrings);
    }

    public void writePluginInfo(AndroidPluginApplied_1_0 value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writePluginInfoFields(value, kout, visitedStrings);
    }




    public static void writePluginInfoFields(AndroidPluginApplied_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The two strings use an emptiness test and the type an ordinal test, and each absence
        // rule pairs with one reader default below.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                (SerializationHelper.isNonEmpty(event.projectPath)),
                (SerializationHelper.isNonEmpty(event.pluginVersion)),
                (SerializationHelper.isNonZeroOrdinal(event.pluginType))), out);


        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeString(event.projectPath, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeString(event.pluginVersion, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            // Only this branch writes the enum; when it is skipped, no bytes at all stand for the
            // type.
            SerializationHelper.writeEnum(event.pluginType, out);
        }

    }

    public static AndroidPluginApplied_1_0 readPluginInfoFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);

        // Omitted strings come back as the empty string.
        String projectPath = BitPacker.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        String pluginVersion = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        // When bit 2 is clear the type falls back to APPLICATION. The writer drops exactly ordinal
        // 0, so this round-trips only while APPLICATION has ordinal 0.
        AndroidPluginType_1 pluginType = BitPacker.isBitClear(header, 2) ? ValueReader.readEnum(AndroidPluginType_1.values(), in) : AndroidPluginType_1.APPLICATION;


        return new AndroidPluginApplied_1_0(
                projectPath,
                pluginVersion,
                pluginType);
    }


    @Override
    public void write(Object value, ScanOutput kout) {
        writePluginInfo((AndroidPluginApplied_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readPluginInfo(kin);
    }
}
