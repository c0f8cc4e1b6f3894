/*
 * Encodes one BzlFile as a flag byte followed by its path prefix, name and content, each only when
 * its bit tests clear. Content is handed to ContentEventSerializer with the caller's string table,
 * so strings in the name and the content share one table with the enclosing event.
 * FileSetEventSerializer calls these methods once per file.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.file.BzlFile;
import com.torronix.scan.bzl.file.FileContent;
import java.util.List;
import java.util.Map;

public class FileEntrySerializer {
    static void writeEntry(BzlFile event, ScanOutput output, Map<String, Integer> stringTokens) {
        byte bits = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonZero(event.pathPrefix), SerializationHelper.isNonEmpty(event.name), SerializationHelper.isNotNull(event.content)), output);
        if (BitPacker.isBitClear((short)bits, 0)) {
            SerializationHelper.writeLong(event.pathPrefix, output);
        }
        if (BitPacker.isBitClear((short)bits, 1)) {
            SerializationHelper.writeString(event.name, output, stringTokens);
        }
        if (BitPacker.isBitClear((short)bits, 2)) {
            ContentEventSerializer.writeContent(event.content, output, stringTokens);
        }
    }

    static BzlFile readEntry(ScanInput input, List<String> stringTokens) {
        byte bits = ValueReader.readByte(input);
        long pathPrefix = BitPacker.isBitClear((short)bits, 0) ? ValueReader.readLong(input) : 0L;
        String name = BitPacker.isBitClear((short)bits, 1) ? ValueReader.readString(input, stringTokens) : "";
        // Skipped content is read back as null, while the other fields default to 0L and "".
        FileContent content = BitPacker.isBitClear((short)bits, 2) ? ContentEventSerializer.readContent(input, stringTokens) : null;
        return new BzlFile(pathPrefix, name, content);
    }
}
