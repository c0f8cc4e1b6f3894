/*
 * Serializes FileTreeEvent in a fixed layout. A header byte comes first, then an optional id and a
 * RootedPathSerializer record for the file. An optional root hash and an optional list of
 * FileHashNode records follow. The reader decides what to read only from the header bits and its
 * own order, so readFields and writeFields must walk the fields identically. One visitedStrings
 * container per event is passed into the nested path and node codecs, so every string in the event
 * passes through it in the same order on both sides.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.model.events.FileTreeEvent;
import com.torronix.scan.model.events.execution.FileHashNode;
import com.torronix.scan.model.events.filesystem.CacheDirectory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileTreeSerializer extends BaseEventSerializer {

    public FileTreeEvent readEvent(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        List<String> visitedStrings = new ArrayList<>();

        return readFields(kin, visitedStrings);
    }

    @Override
    public void write(Object value, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // The cast throws ClassCastException for any other type, before anything is written.
        FileTreeEvent obj = (FileTreeEvent) value;

        writeEvent(obj, kout);
    }

    public void writeEvent(FileTreeEvent obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // this is just a temporary container for strings
        Map<String, Integer> visitedStrings = new HashMap<>();

        writeFields(obj, kout, visitedStrings);
    }

    public static FileTreeEvent readFields(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin, List<String> visitedStrings) {
        byte header = ValueReader.readByte(kin);

        // A missing id reads back as 0, matching the writer, which leaves out a zero id.
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(kin) : 0;
        // the file has no header bit and is always present
        CacheDirectory file = RootedPathSerializer.readFields(kin, visitedStrings);
        byte[] rootHash = BitPacker.isBitClear((short) header, 1) ? ValueReader.readBytes(kin) : null;
        // A null children list is left out and read back as null. An empty list is still written,
        // as a count of zero, so null and empty stay distinct.
        List<FileHashNode> children = BitPacker.isBitClear((short) header, 2) ? ValueReader.readList(() -> FileHashNodeSerializer.readFields(kin, visitedStrings), kin) : null;

        return new FileTreeEvent(
                id,
                file,
                rootHash,
                children
        );
    }

    public static void writeFields(FileTreeEvent obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) {
        // The checks are listed in the order of the bit indexes tested below: id, rootHash,
        // children.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                SerializationHelper.isNonZero(obj.id),
                SerializationHelper.isNotNull(obj.rootHash),
                SerializationHelper.isNotNull(obj.children)
        ), kout);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(obj.id, kout);
        }

        // Written between id and rootHash to match the read order; moving it on only one side
        // would misalign every later field.
        RootedPathSerializer.writeFields(obj.file, kout, visitedStrings);

        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeBytes(obj.rootHash, kout);
        }

        if (BitPacker.isBitClear((short) header, 2)) {
            writeChildren(obj.children, kout, visitedStrings);
        }
    }

    /**
     * Writes the node count as an int, then each node in list order, which is the layout readList
     * consumes on the read side.
     */
    private static void writeChildren(List<? extends FileHashNode> values, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), kout);
        for (FileHashNode value : values) {
            // Every node shares the event's visitedStrings, so node names go through the same
            // container as the file path written earlier.
            FileHashNodeSerializer.writeFields(value, kout, visitedStrings);
        }
    }

    @Override
    public Object read(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        return readEvent(kin);
    }
}
