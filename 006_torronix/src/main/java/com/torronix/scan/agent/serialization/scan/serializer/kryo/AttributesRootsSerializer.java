/*
 * Serializes an attributes-and-roots event. The encoding is a header byte whose clear bits mark
 * which of id, attribute names, hash and root numbers follow, then those fields in that fixed
 * order. Attribute strings go through the per-event string table created by write and readEvent,
 * while roots are plain longs. Reading mirrors writing field by field. Any field whose bit is set
 * becomes 0, an empty list or an empty byte array.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributesRootsSerializer extends BaseEventSerializer {
    public com.torronix.scan.model.events.AttributesRoots readEvent(ScanInput in) {
        return read(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.model.events.AttributesRoots event, ScanOutput out) {
        write(event, out, new HashMap<String, Integer>());
    }

    /**
     * Bit i guards the i-th field in the order id, attributes, hash, roots. This method and read
     * below must keep both the bit numbers and the field order identical, or every later field is
     * misread.
     */
    public static void write(com.torronix.scan.model.events.AttributesRoots event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte flags = WriteSupport.writeByte(HeaderFlags.packBits(WriteSupport.isNonZero(event.id), WriteSupport.isNonEmpty(event.attributes), WriteSupport.checkNotNull(event.hash), WriteSupport.isNonEmpty(event.roots)), out);
        if (HeaderFlags.isBitClear(flags, 0)) {
            WriteSupport.writeLong(event.id, out);
        }
        if (HeaderFlags.isBitClear(flags, 1)) {
            writeStrings(event.attributes, out, visitedStrings);
        }
        if (HeaderFlags.isBitClear(flags, 2)) {
            WriteSupport.writeBytes(event.hash, out);
        }
        if (HeaderFlags.isBitClear(flags, 3)) {
            writeLongs(event.roots, out);
        }
    }

    /**
     * Writes the count as an int, then each attribute through writeString with the shared table.
     */
    private static void writeStrings(List<? extends String> children, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteSupport.writeInt(children.size(), out);
        for (final String item : children) {
            WriteSupport.writeString(item, out, visitedStrings);
        }
    }

    /**
     * Writes the count, then each root as a long, with no per-element header.
     */
    private static void writeLongs(List<? extends Long> children, ScanOutput out) {
        WriteSupport.writeInt(children.size(), out);
        for (final Long item : children) {
            WriteSupport.writeLong(item, out);
        }
    }

    public static com.torronix.scan.model.events.AttributesRoots read(ScanInput in, final List<String> visitedStrings) {
        final byte flags = ReadSupport.readByte(in);
        final long id = HeaderFlags.isBitClear(flags, 0) ? ReadSupport.readLong(in) : 0;
        final List<String> attributes = HeaderFlags.isBitClear(flags, 1) ? ReadSupport.readList(() -> ReadSupport.readString(in, visitedStrings), in) : Collections.<String>emptyList();
        // A missing hash decodes as a new zero-length array rather than null.
        final byte[] hash = HeaderFlags.isBitClear(flags, 2) ? ReadSupport.readBytes(in) : new byte[0];
        // Roots come back one long at a time through readList. An absent list becomes an immutable
        // empty list.
        final List<Long> roots = HeaderFlags.isBitClear(flags, 3) ? ReadSupport.readList(() -> ReadSupport.readLong(in), in) : Collections.<Long>emptyList();
        return new com.torronix.scan.model.events.AttributesRoots(id, attributes, hash, roots);
    }

    /**
     * Casts to AttributesRoots and delegates, so any other type fails with ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput out) {
        write((com.torronix.scan.model.events.AttributesRoots) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
