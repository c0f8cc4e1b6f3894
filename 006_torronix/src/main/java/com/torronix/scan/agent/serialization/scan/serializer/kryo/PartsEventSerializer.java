/*
 * Encodes FileParts as a flag byte, then the id and the list of part strings, each only when its
 * bit tests clear. The byte comes from a non-zero check on the id and a non-empty check on the
 * list. readEvent tests the same two bits on the byte it reads and substitutes 0L and an immutable
 * empty list for parts that were left out.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.file.FileParts;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartsEventSerializer
extends BaseEventSerializer {
    public FileParts read(ScanInput input) {
        return PartsEventSerializer.readEvent(input, new ArrayList());
    }

    public void write(FileParts object, ScanOutput output) {
        PartsEventSerializer.writeEvent(object, output, new HashMap());
    }

    public static void writeEvent(FileParts event, ScanOutput output, Map<String, Integer> stringTokens) {
        byte bits = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonZero(event.id), SerializationHelper.isNonEmpty(event.parts)), output);
        if (BitPacker.isBitClear((short)bits, 0)) {
            SerializationHelper.writeLong(event.id, output);
        }
        if (BitPacker.isBitClear((short)bits, 1)) {
            PartsEventSerializer.writeStrings(event.parts, output, stringTokens);
        }
    }

    /**
     * Writes the count first, then each string through writeString with the shared table, so the
     * reader's per-element readString sees the strings in this order.
     */
    private static void writeStrings(List<? extends String> parts, ScanOutput output, Map<String, Integer> stringTokens) {
        SerializationHelper.writeInt(parts.size(), output);
        for (String part : parts) {
            SerializationHelper.writeString(part, output, stringTokens);
        }
    }

    public static FileParts readEvent(ScanInput input, List<String> stringTokens) {
        byte bits = ValueReader.readByte(input);
        long id = BitPacker.isBitClear((short)bits, 0) ? ValueReader.readLong(input) : 0L;
        // For example, if only bit 1 tests clear, the stream for parts ["a", "b"] holds the flag
        // byte, int 2 and the two strings, and id reads back as 0L.
        List<String> parts = BitPacker.isBitClear((short)bits, 1) ? ValueReader.readList(() -> ValueReader.readString(input, stringTokens), input) : Collections.emptyList();
        return new FileParts(id, parts);
    }

    @Override
    public Object readObject(ScanInput scanInput) {
        return this.read(scanInput);
    }

    @Override
    public void write(Object t, ScanOutput scanOutput) {
        this.write((FileParts)t, scanOutput);
    }
}
