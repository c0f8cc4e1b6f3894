/*
 * Writes and reads a file tree event made of an optional id, a file reference, an optional root
 * hash and an optional list of child nodes. The file reference is delegated to FileRefSerializer
 * and each child to TreeNodeSerializer. All of them receive the one string table passed in, so it
 * spans the whole tree. The header byte covers only the three optional fields.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.events.tree.TreeNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileTreeSerializer2 extends BaseEventSerializer {
    public com.torronix.scan.model.events.FileTree readEvent(ScanInput in) {
        return read(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.model.events.FileTree event, ScanOutput out) {
        write(event, out, new HashMap<String, Integer>());
    }

    /**
     * Bit 0 guards the id, bit 1 the root hash and bit 2 the children. The children bit is chosen
     * by a null test only, so an empty list is still written as a count of 0.
     */
    public static void write(com.torronix.scan.model.events.FileTree event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte flags = WriteSupport.writeByte(HeaderFlags.packBits(WriteSupport.isNonZero(event.id), WriteSupport.isNotNull(event.rootHash), WriteSupport.isNotNull(event.children)), out);
        if (HeaderFlags.isBitClear(flags, 0)) {
            WriteSupport.writeLong(event.id, out);
        }
        // the file reference carries no header bit and is always written
        FileRefSerializer.write(event.file, out, visitedStrings);
        if (HeaderFlags.isBitClear(flags, 1)) {
            WriteSupport.writeBytes(event.rootHash, out);
        }
        if (HeaderFlags.isBitClear(flags, 2)) {
            writeChildren(event.children, out, visitedStrings);
        }
    }

    /**
     * Writes the count as an int, then hands each node to TreeNodeSerializer with the same string
     * table.
     */
    private static void writeChildren(List<? extends TreeNode> children, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteSupport.writeInt(children.size(), out);
        for (final TreeNode item : children) {
            TreeNodeSerializer.write(item, out, visitedStrings);
        }
    }

    public static com.torronix.scan.model.events.FileTree read(ScanInput in, List<String> visitedStrings) {
        final byte flags = ReadSupport.readByte(in);
        final long id = HeaderFlags.isBitClear(flags, 0) ? ReadSupport.readLong(in) : 0;
        // Read unconditionally right after the id, at the position where the writer put it. Moving
        // either the read or the write call would shift every later field.
        final com.torronix.scan.model.events.file.FileRef file = FileRefSerializer.read(in, visitedStrings);
        final byte[] rootHash = HeaderFlags.isBitClear(flags, 1) ? ReadSupport.readBytes(in) : null;
        // A set bit 2 yields null children rather than an empty list. This keeps the difference
        // between a null list and an empty one that the writer preserves.
        final List<TreeNode> children = HeaderFlags.isBitClear(flags, 2) ? ReadSupport.readList(() -> TreeNodeSerializer.read(in, visitedStrings), in) : null;
        return new com.torronix.scan.model.events.FileTree(id, file, rootHash, children);
    }

    @Override
    public void write(Object value, ScanOutput out) {
        write((com.torronix.scan.model.events.FileTree) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
