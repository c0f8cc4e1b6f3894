/*
 * Writes a FileContent value as an int subtype index followed by that subtype's own encoding, and
 * reads it back by switching on the index. The index is the position of the value's exact class in
 * FileContentTypes.SUBCLASSES, so the case numbers here must match that list's order: case 0 casts
 * to FileBytes, 1 to FileUri and 2 to FilePath.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.file.FileBytes;
import com.torronix.scan.bzl.file.FileContent;
import com.torronix.scan.bzl.file.FilePath;
import com.torronix.scan.bzl.file.FileUri;
import java.util.List;
import java.util.Map;

final class ContentEventSerializer {
    static void writeContent(FileContent event, ScanOutput output, Map<String, Integer> stringTokens) {
        // the subtype is written as its index in the registered content classes
        int instanceIndex = FileContentTypes.SUBCLASSES.indexOf(event.getClass());
        SerializationHelper.writeInt(instanceIndex, output);
        // For example, a FileUri found at position 1 writes int 1 and then its uri string. An
        // index outside 0 to 2, as when the class is not in the list, reaches the default branch
        // and throws.
        switch (instanceIndex) {
            case 0: {
                BytesEventSerializer.writeEvent((FileBytes)event, output);
                break;
            }
            case 1: {
                UriEventSerializer.writeEvent((FileUri)event, output, stringTokens);
                break;
            }
            case 2: {
                PathEventSerializer.writeEvent((FilePath)event, output, stringTokens);
                break;
            }
            default: {
                throw new IllegalStateException("Unexpected value: " + instanceIndex);
            }
        }
    }

    static FileContent readContent(ScanInput input, List<String> stringTokens) {
        int instanceIndex = ValueReader.readInt(input);
        switch (instanceIndex) {
            case 0: {
                return BytesEventSerializer.readEvent(input);
            }
            case 1: {
                return UriEventSerializer.readEvent(input, stringTokens);
            }
            case 2: {
                return PathEventSerializer.readEvent(input, stringTokens);
            }
        }
        // Reached for any index other than 0, 1 or 2; nothing after the index has been consumed
        // from the input.
        throw new IllegalStateException("Unexpected value: " + instanceIndex);
    }
}
