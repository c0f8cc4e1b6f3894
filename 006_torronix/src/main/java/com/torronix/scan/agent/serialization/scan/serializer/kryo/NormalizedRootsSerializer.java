/*
 * Serializes a task input file property event: an id, a normalization name, a hash and a list of
 * root numbers. A single header byte holds one bit per field saying whether that field was
 * written. Only the normalization string uses the table from write or readEvent, while hash and
 * roots are raw bytes and longs. read must consume the fields in the same order: id,
 * normalization, hash, roots.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NormalizedRootsSerializer extends BaseEventSerializer {
    public com.torronix.scan.eventmodel.TaskInputsFileProperty_1_0 readEvent(ScanInput in) {
        return read(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.eventmodel.TaskInputsFileProperty_1_0 event, ScanOutput out) {
        write(event, out, new HashMap<String, Integer>());
    }

    /**
     * Bits 0 to 3 map to id, normalization, hash and roots, and each field is written only when
     * its bit is clear.
     */
    public static void write(com.torronix.scan.eventmodel.TaskInputsFileProperty_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte flags = WriteSupport.writeByte(HeaderFlags.packBits(WriteSupport.isNonZero(event.id), WriteSupport.isNotNull(event.normalization), WriteSupport.checkNotNull(event.hash), WriteSupport.isNonEmpty(event.roots)), out);
        if (HeaderFlags.isBitClear(flags, 0)) {
            WriteSupport.writeLong(event.id, out);
        }
        if (HeaderFlags.isBitClear(flags, 1)) {
            WriteSupport.writeString(event.normalization, out, visitedStrings);
        }
        if (HeaderFlags.isBitClear(flags, 2)) {
            WriteSupport.writeBytes(event.hash, out);
        }
        if (HeaderFlags.isBitClear(flags, 3)) {
            writeLongs(event.roots, out);
        }
    }

    /**
     * Writes the count first, then each root as a long, in the order the readList call in read
     * expects.
     */
    private static void writeLongs(List<? extends Long> children, ScanOutput out) {
        WriteSupport.writeInt(children.size(), out);
        for (final Long item : children) {
            WriteSupport.writeLong(item, out);
        }
    }

    public static com.torronix.scan.eventmodel.TaskInputsFileProperty_1_0 read(ScanInput in, final List<String> visitedStrings) {
        final byte flags = ReadSupport.readByte(in);
        final long id = HeaderFlags.isBitClear(flags, 0) ? ReadSupport.readLong(in) : 0;
        // A missing normalization decodes as null, while a missing hash decodes as an empty array.
        final String normalization = HeaderFlags.isBitClear(flags, 1) ? ReadSupport.readString(in, visitedStrings) : null;
        final byte[] hash = HeaderFlags.isBitClear(flags, 2) ? ReadSupport.readBytes(in) : new byte[0];
        // Absent roots become an immutable empty list.
        final List<Long> roots = HeaderFlags.isBitClear(flags, 3) ? ReadSupport.readList(() -> ReadSupport.readLong(in), in) : Collections.<Long>emptyList();
        return new com.torronix.scan.eventmodel.TaskInputsFileProperty_1_0(id, normalization, hash, roots);
    }

    @Override
    public void write(Object value, ScanOutput out) {
        write((com.torronix.scan.eventmodel.TaskInputsFileProperty_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
