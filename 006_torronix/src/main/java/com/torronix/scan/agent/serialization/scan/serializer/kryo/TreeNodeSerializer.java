/*
 * Reads and writes one file-property child node. FileTreeSerializer2 calls it for each element of
 * its children list. It has only package-level static methods and takes the string table of the
 * enclosing event. Each node is a header byte followed by an optional name, hash and parent index.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.task.TaskInputsFilePropertyRootChild_1_0;
import java.util.List;
import java.util.Map;

public class TreeNodeSerializer {
    /**
     * Bit 0 guards the name, bit 1 the hash and bit 2 the parent, and they are written in that
     * order, with the parent as an int.
     */
    static void write(TaskInputsFilePropertyRootChild_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte flags = WriteSupport.writeByte(HeaderFlags.packBits(WriteSupport.isNonEmpty(event.name), WriteSupport.isNotNull(event.hash), WriteSupport.isNotNull(event.parent)), out);
        if (HeaderFlags.isBitClear(flags, 0)) {
            WriteSupport.writeString(event.name, out, visitedStrings);
        }
        if (HeaderFlags.isBitClear(flags, 1)) {
            WriteSupport.writeBytes(event.hash, out);
        }
        if (HeaderFlags.isBitClear(flags, 2)) {
            WriteSupport.writeInt(event.parent, out);
        }
    }

    static TaskInputsFilePropertyRootChild_1_0 read(ScanInput in, List<String> visitedStrings) {
        final byte flags = ReadSupport.readByte(in);
        // A missing name reads back as the empty string and a missing hash as null.
        final String name = HeaderFlags.isBitClear(flags, 0) ? ReadSupport.readString(in, visitedStrings) : "";
        final byte[] hash = HeaderFlags.isBitClear(flags, 1) ? ReadSupport.readBytes(in) : null;
        // The parent is boxed so that a set bit 2 can give null. A clear bit reads the int and
        // wraps it, so 3 on the wire becomes Integer 3.
        final Integer parent = HeaderFlags.isBitClear(flags, 2) ? Integer.valueOf(ReadSupport.readInt(in)) : null;
        return new TaskInputsFilePropertyRootChild_1_0(name, hash, parent);
    }
}
