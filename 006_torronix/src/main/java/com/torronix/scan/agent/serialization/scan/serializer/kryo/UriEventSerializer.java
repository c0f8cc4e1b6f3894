/*
 * Writes and reads a FileUri as its uri string through the caller's string table.
 * ContentEventSerializer calls it for content index 1, so this string comes straight after that
 * index int in the stream.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.file.FileUri;
import java.util.List;
import java.util.Map;

public class UriEventSerializer {
    static void writeEvent(FileUri event, ScanOutput output, Map<String, Integer> stringTokens) {
        SerializationHelper.writeString(event.uri, output, stringTokens);
    }

    static FileUri readEvent(ScanInput input, List<String> stringTokens) {
        String uri = ValueReader.readString(input, stringTokens);
        return new FileUri(uri);
    }
}
