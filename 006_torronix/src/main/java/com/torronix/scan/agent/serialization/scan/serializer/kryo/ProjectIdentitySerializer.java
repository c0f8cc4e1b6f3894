/*
 * Converts a ProjectAfterEvaluateExecutionStarted_1_0 to and from the stream. The instance read
 * and write, which the overrides call, start with an empty string table, and the static
 * WithStrings forms accept a table shared by the caller. A three-bit flags byte is followed by the
 * id as a long and then the two paths as strings, each only when its bit is clear. Example: a
 * flags byte with bits 1 and 2 set holds just one long, and both paths read back as empty strings.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectAfterEvaluateExecutionStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes ProjectAfterEvaluateExecutionStarted_1_0 as a flags byte plus id, buildPath and projectPath. Each field is
 * present only when its bit is clear.
 */
public class ProjectIdentitySerializer extends BaseEventSerializer {

    public ProjectAfterEvaluateExecutionStarted_1_0 readProjectIdentity(ScanInput kin) {
        return readProjectIdentityWithStrings(kin, new ArrayList<String>());
    }

    public void writeProjectIdentity(ProjectAfterEvaluateExecutionStarted_1_0 value, ScanOutput kout) {
        writeProjectIdentityWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeProjectIdentityWithStrings(ProjectAfterEvaluateExecutionStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        byte flags = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.buildPath),
            SerializationHelper.isNonEmpty(event.projectPath)
        ), out);

        if (BitPacker.isBitClear((short) flags, 0)) {
            // The id goes straight to writeLong without the string table, and its bit comes from
            // the isNonZero predicate.
            SerializationHelper.writeLong(event.id, out);
        }

        if (BitPacker.isBitClear((short) flags, 1)) {
            SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 2)) {
            SerializationHelper.writeString(event.projectPath, out, visitedStrings);
        }

    }

    public static ProjectAfterEvaluateExecutionStarted_1_0 readProjectIdentityWithStrings(ScanInput in, List<String> visitedStrings) {

        byte flags = ValueReader.readByte(in);

        long id;
        if (BitPacker.isBitClear((short) flags, 0)) {
            id = ValueReader.readLong(in);
        } else {
            // The default of 0L, together with the empty-string defaults below, means this reader
            // never returns a null field.
            id = 0L;
        }

        String buildPath;
        if (BitPacker.isBitClear((short) flags, 1)) {
            buildPath = ValueReader.readString(in, visitedStrings);
        } else {
            buildPath = "";
        }

        String projectPath;
        if (BitPacker.isBitClear((short) flags, 2)) {
            projectPath = ValueReader.readString(in, visitedStrings);
        } else {
            projectPath = "";
        }

        return new ProjectAfterEvaluateExecutionStarted_1_0(id, buildPath, projectPath);

    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for any other event type, before anything is written.
        writeProjectIdentity((ProjectAfterEvaluateExecutionStarted_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readProjectIdentity(kin);
    }

}
