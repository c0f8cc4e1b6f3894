package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskInputsFilePropertyRoot_1_0;
import com.torronix.scan.eventmodel.fileref.FileRefRootType_1;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.eventmodel.task.TaskInputsFilePropertyRootChild_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, laid out as FileTreeSerializer lays out its Maven
 * counterpart: header bits 0 id, 1 rootHash, 2 children; the file always follows the id.
 */
public class TaskInputsFilePropertyRootSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TaskInputsFilePropertyRoot_1_0 event = (TaskInputsFilePropertyRoot_1_0) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.rootHash),
            SerializationHelper.isNotNull(event.children)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        byte fileHeader = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZeroOrdinal(event.file.root),
            SerializationHelper.isNonEmpty(event.file.path)
        ), out);
        if (BitPacker.isBitClear(fileHeader, 0)) {
            SerializationHelper.writeEnum(event.file.root, out);
        }
        if (BitPacker.isBitClear(fileHeader, 1)) {
            SerializationHelper.writeString(event.file.path, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeBytes(event.rootHash, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeInt(event.children.size(), out);
            for (TaskInputsFilePropertyRootChild_1_0 child : event.children) {
                byte childHeader = SerializationHelper.writeByte(BitPacker.packBits(
                    SerializationHelper.isNonEmpty(child.name),
                    SerializationHelper.isNotNull(child.hash),
                    SerializationHelper.isNotNull(child.parent)
                ), out);
                if (BitPacker.isBitClear(childHeader, 0)) {
                    SerializationHelper.writeString(child.name, out, visitedStrings);
                }
                if (BitPacker.isBitClear(childHeader, 1)) {
                    SerializationHelper.writeBytes(child.hash, out);
                }
                if (BitPacker.isBitClear(childHeader, 2)) {
                    SerializationHelper.writeInt(child.parent, out);
                }
            }
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readByte(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        byte fileHeader = ValueReader.readByte(in);
        FileRefRootType_1 root = BitPacker.isBitClear(fileHeader, 0) ? ValueReader.readEnum(FileRefRootType_1.values(), in) : FileRefRootType_1.WORKSPACE;
        String path = BitPacker.isBitClear(fileHeader, 1) ? ValueReader.readString(in, visitedStrings) : "";
        byte[] rootHash = BitPacker.isBitClear(header, 1) ? ValueReader.readBytes(in) : null;
        List<TaskInputsFilePropertyRootChild_1_0> children = BitPacker.isBitClear(header, 2)
            ? ValueReader.readList(() -> readChild(in, visitedStrings), in)
            : null;
        return new TaskInputsFilePropertyRoot_1_0(id, new FileRef_1_0(root, path), rootHash, children);
    }

    private static TaskInputsFilePropertyRootChild_1_0 readChild(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        String name = BitPacker.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        byte[] hash = BitPacker.isBitClear(header, 1) ? ValueReader.readBytes(in) : null;
        Integer parent = BitPacker.isBitClear(header, 2) ? ValueReader.readInt(in) : null;
        return new TaskInputsFilePropertyRootChild_1_0(name, hash, parent);
    }
}
