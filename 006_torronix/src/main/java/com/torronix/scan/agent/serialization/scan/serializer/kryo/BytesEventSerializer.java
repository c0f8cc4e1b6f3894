/*
 * Writes and reads FileBytes as one byte array through the shared helpers. ContentEventSerializer
 * calls it for content index 0, after writing or reading that index itself.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.file.FileBytes;

public class BytesEventSerializer {
    static void writeEvent(FileBytes event, ScanOutput output) {
        SerializationHelper.writeBytes(event.bytes, output);
    }

    static FileBytes readEvent(ScanInput input) {
        byte[] bytes = ValueReader.readBytes(input);
        return new FileBytes(bytes);
    }
}
