/*
 * Converts a ProjectBeforeEvaluateExecutionStarted_1_0 to and from the stream. The instance entry
 * points, which the overridden read and write call, open a fresh string table, and the static
 * WithStrings forms let a caller share one table across records. A three-bit flags byte comes
 * first, for id, buildPath and projectPath. The reader fills 0 or the empty string for each set
 * bit. Example: a flags byte with only bit 0 set means the stream holds buildPath and then
 * projectPath, and id reads back as 0.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectBeforeEvaluateExecutionStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes ProjectBeforeEvaluateExecutionStarted_1_0 as a flags byte plus id, buildPath and projectPath. Each field is
 * written only when its bit is clear.
 */
public class BuildProjectIdentitySerializer extends BaseEventSerializer {

    public ProjectBeforeEvaluateExecutionStarted_1_0 readBuildProjectIdentity(ScanInput kin) {
        return readBuildProjectIdentityWithStrings(kin, new ArrayList<String>());
    }

    public void writeBuildProjectIdentity(ProjectBeforeEvaluateExecutionStarted_1_0 value, ScanOutput kout) {
        writeBuildProjectIdentityWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeBuildProjectIdentityWithStrings(ProjectBeforeEvaluateExecutionStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        byte flags = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.buildPath),
            SerializationHelper.isNonEmpty(event.projectPath)
        ), out);

        if (BitPacker.isBitClear((short) flags, 0)) {
            // The id is a primitive long, so it needs no null check before it is written. Its bit
            // comes from the isNonZero predicate.
            SerializationHelper.writeLong(event.id, out);
        }

        if (BitPacker.isBitClear((short) flags, 1)) {
            SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 2)) {
            SerializationHelper.writeString(event.projectPath, out, visitedStrings);
        }

    }

    public static ProjectBeforeEvaluateExecutionStarted_1_0 readBuildProjectIdentityWithStrings(ScanInput in, List<String> visitedStrings) {

        byte flags = ValueReader.readByte(in);

        long id;
        if (BitPacker.isBitClear((short) flags, 0)) {
            id = ValueReader.readLong(in);
        } else {
            // An absent id reads as 0L. With the empty-string defaults for the paths, this reader
            // never returns a null field for this record.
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

        return new ProjectBeforeEvaluateExecutionStarted_1_0(id, buildPath, projectPath);

    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // The cast throws ClassCastException if this serializer is given any other event type.
        writeBuildProjectIdentity((ProjectBeforeEvaluateExecutionStarted_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readBuildProjectIdentity(kin);
    }

}
