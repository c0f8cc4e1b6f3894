/*
 * Writes and reads a FilePath as its path string through the caller's string table.
 * ContentEventSerializer calls it for content index 2 after handling the index itself, so this
 * string follows directly after that int.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.file.FilePath;
import java.util.List;
import java.util.Map;

public class PathEventSerializer {
    static void writeEvent(FilePath event, ScanOutput output, Map<String, Integer> stringTokens) {
        SerializationHelper.writeString(event.path, output, stringTokens);
    }

    static FilePath readEvent(ScanInput input, List<String> stringTokens) {
        String path = ValueReader.readString(input, stringTokens);
        return new FilePath(path);
    }
}
