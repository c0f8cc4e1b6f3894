/*
 * Encodes the file-reference roots map as a count followed by key and path pairs. Read decodes it
 * with ValueReader.readMap, which is given one reader for keys and one for values.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.FileRefRoots_1_0;
import com.torronix.scan.eventmodel.fileref.FileRefRootType_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FILE_REF_ROOTS_1_0, laid out as RootPathsEventSerializer lays out its Maven counterpart: the
 * count, then each root in sorted order followed by its path.
 */
public class FileRefRootsSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        Map<FileRefRootType_1, String> rootPaths = ((FileRefRoots_1_0) value).rootPaths;
        // The writer's map here and the reader's list in read both start empty for each event, so
        // the two sides track the same strings.
        Map<String, Integer> visitedStrings = new HashMap<>();
        SerializationHelper.writeInt(rootPaths.size(), out);
        for (FileRefRootType_1 root : SerializationHelper.toSortedSet(rootPaths.keySet())) {
            SerializationHelper.writeEnum(root, out);
            SerializationHelper.writeString(rootPaths.get(root), out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        // Each key is looked up in FileRefRootType_1.values(), and each path is read through the
        // shared list, in the same order that write emitted them.
        return new FileRefRoots_1_0(ValueReader.readMap(() -> ValueReader.readEnum(FileRefRootType_1.values(), in), () -> ValueReader.readString(in, visitedStrings), in));
    }
}
