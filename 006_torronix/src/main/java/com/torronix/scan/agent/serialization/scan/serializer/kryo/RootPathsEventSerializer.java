/*
 * Serializes RootPathsEvent's map from root type to path string with no header byte. The layout is
 * an int entry count, then each key enum followed by its path. Keys are written in sorted order.
 * readFields hands key and value readers to ValueReader.readMap in the same key-then-value order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.model.events.RootPathsEvent;
import com.torronix.scan.eventmodel.maven.fileref.MvnFileRefRootType_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RootPathsEventSerializer extends BaseEventSerializer {


    public RootPathsEvent readEvent(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        List<String> visitedStrings = new ArrayList<>();

        return readFields(kin, visitedStrings);
    }

    @Override
    public void write(Object value, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // The cast throws ClassCastException for any other type, before anything is written.
        RootPathsEvent obj = (RootPathsEvent) value;

        writeEvent(obj, kout);
    }

    public void writeEvent(RootPathsEvent obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // this is just a temporary container for strings
        Map<String, Integer> visitedStrings = new HashMap<>();

        writeFields(obj, kout, visitedStrings);
    }

    public static RootPathsEvent readFields(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin, List<String> visitedStrings) {
        // Keys are resolved against MvnFileRefRootType_1.values(), and values are read through the
        // shared visitedStrings list, pairwise in the order writeValues produced them.
        Map<MvnFileRefRootType_1, String> rootPaths = ValueReader.readMap(() -> ValueReader.readEnum(MvnFileRefRootType_1.values(), kin), () -> ValueReader.readString(kin, visitedStrings), kin);

        return new RootPathsEvent(
                rootPaths
        );
    }

    public static void writeFields(RootPathsEvent obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) {

        // The map is always written, with no presence bit; an empty map costs just the count of
        // zero.
        writeValues(obj.rootPaths, kout, visitedStrings);
    }

    private static void writeValues(Map<? extends MvnFileRefRootType_1, ? extends String> values, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), kout);
        // Sorting the keys means the same map yields the same bytes whatever its own iteration
        // order. Each entry is an enum then a string, matching the two readers passed to readMap.
        for (MvnFileRefRootType_1 k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeEnum(k, kout);
            // The value is looked up per sorted key, so the write order follows the sorted keys
            // rather than the map's entries.
            SerializationHelper.writeString(values.get(k), kout, visitedStrings);
        }
    }

    @Override
    public Object read(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        return readEvent(kin);
    }
}
