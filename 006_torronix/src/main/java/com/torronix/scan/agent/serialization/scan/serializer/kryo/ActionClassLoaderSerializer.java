/*
 * Encodes and decodes a task-inputs implementation event. The encoding is one header byte, then
 * only the fields whose header bit is clear: an id, a class loader hash, a list of per-action
 * class loader hashes and a list of action class names. The typed write and readEvent entry points
 * each start a fresh string table and pass it to the static write and read. Those two must visit
 * the four fields in the same order, so the reader consumes exactly the bytes the writer produced.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionClassLoaderSerializer extends BaseEventSerializer {
    /**
     * A new list per call keeps whatever readString records during this read apart from every
     * other event. A caller that needs one table across several events must call the static read
     * with its own list instead.
     */
    public com.torronix.scan.eventmodel.TaskInputsImplementation_1_0 readEvent(ScanInput in) {
        return read(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.eventmodel.TaskInputsImplementation_1_0 event, ScanOutput out) {
        write(event, out, new HashMap<String, Integer>());
    }

    /**
     * Bits are 0 for id, 1 for classLoaderHash, 2 for actionClassLoaderHashes and 3 for
     * actionClassNames. The hash list goes through writeList with a per-item callback, while names
     * use the local count-then-strings helper. On the read side, readNullableList and readList must
     * match each form.
     */
    public static void write(com.torronix.scan.eventmodel.TaskInputsImplementation_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte flags = WriteSupport.writeByte(HeaderFlags.packBits(WriteSupport.isNonZero(event.id), WriteSupport.isNotNull(event.classLoaderHash), WriteSupport.isNonEmpty(event.actionClassLoaderHashes), WriteSupport.isNonEmpty(event.actionClassNames)), out);
        if (HeaderFlags.isBitClear(flags, 0)) {
            WriteSupport.writeLong(event.id, out);
        }
        if (HeaderFlags.isBitClear(flags, 1)) {
            WriteSupport.writeBytes(event.classLoaderHash, out);
        }
        if (HeaderFlags.isBitClear(flags, 2)) {
            WriteSupport.writeList(event.actionClassLoaderHashes, item -> WriteSupport.writeBytes(item, out), out);
        }
        if (HeaderFlags.isBitClear(flags, 3)) {
            writeStrings(event.actionClassNames, out, visitedStrings);
        }
    }

    /**
     * Writes the element count as an int, then each name through writeString with the same table.
     */
    private static void writeStrings(List<? extends String> children, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteSupport.writeInt(children.size(), out);
        for (final String item : children) {
            WriteSupport.writeString(item, out, visitedStrings);
        }
    }

    public static com.torronix.scan.eventmodel.TaskInputsImplementation_1_0 read(ScanInput in, final List<String> visitedStrings) {
        final byte flags = ReadSupport.readByte(in);
        // When bit 0 is set, no bytes are consumed and id becomes 0.
        final long id = HeaderFlags.isBitClear(flags, 0) ? ReadSupport.readLong(in) : 0;
        // Unlike the two lists below, a missing class loader hash comes back as null rather than
        // as an empty value.
        final byte[] classLoaderHash = HeaderFlags.isBitClear(flags, 1) ? ReadSupport.readBytes(in) : null;
        final List<byte[]> actionClassLoaderHashes = HeaderFlags.isBitClear(flags, 2) ? ReadSupport.readNullableList(() -> ReadSupport.readBytes(in), in) : Collections.<byte[]>emptyList();
        // Absent names decode as the immutable Collections.emptyList, so callers must not add to
        // the returned list.
        final List<String> actionClassNames = HeaderFlags.isBitClear(flags, 3) ? ReadSupport.readList(() -> ReadSupport.readString(in, visitedStrings), in) : Collections.<String>emptyList();
        return new com.torronix.scan.eventmodel.TaskInputsImplementation_1_0(id, classLoaderHash, actionClassLoaderHashes, actionClassNames);
    }

    /**
     * Casts and delegates, so a value of any other type fails with ClassCastException before any
     * byte is written.
     */
    @Override
    public void write(Object value, ScanOutput out) {
        write((com.torronix.scan.eventmodel.TaskInputsImplementation_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
