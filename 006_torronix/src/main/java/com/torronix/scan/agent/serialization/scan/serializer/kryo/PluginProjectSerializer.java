/*
 * Serializes MavenPluginApplication, a pair of long identifiers for a plugin and a project. A byte
 * header flags each id, and only flagged ids are written as longs, bit 0 for pluginId and bit 1
 * for projectId. No strings are involved, so the string table each entry point creates is passed
 * along but never used by these methods.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenPluginApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginProjectSerializer extends BaseEventSerializer {

    public MavenPluginApplication readPluginProject(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readPluginProjectFields(kin, visitedStrings);
    }

    public void writePluginProject(MavenPluginApplication value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writePluginProjectFields(value, kout, visitedStrings);
    }




    public static void writePluginProjectFields(MavenPluginApplication event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                (SerializationHelper.isNonZero(event.pluginId)),
                (SerializationHelper.isNonZero(event.projectId))), out);


        // A zero id may be left out because the reader restores an omitted id as 0, so a value of
        // 0 survives either way.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.pluginId, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.projectId, out);
        }

    }

    public static MavenPluginApplication readPluginProjectFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);

        // Both ids default to 0 when their bit says they were not written.
        long pluginId = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        long projectId = BitPacker.isBitClear(header, 1) ? ValueReader.readLong(in) : 0;


        return new MavenPluginApplication(
                pluginId,
                projectId);
    }


    @Override
    public void write(Object value, ScanOutput kout) {
        writePluginProject((MavenPluginApplication) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readPluginProject(kin);
    }
}
