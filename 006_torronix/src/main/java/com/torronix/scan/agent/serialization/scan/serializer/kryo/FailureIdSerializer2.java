/*
 * Converts a ProjectEvaluationFinished_1_2 to and from the stream. It writes a flags byte, then
 * the two paths through the string table, then the failure id as a long. Here the failure is a
 * boxed Long id, not an exception tree. The instance read and write start an empty string table,
 * and the static WithStrings forms use the caller's table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectEvaluationFinished_1_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes a ProjectEvaluationFinished_1_2 as a flags byte, then buildPath, projectPath and failureId in bit order 0 to
 * 2.
 */
public class FailureIdSerializer2 extends BaseEventSerializer {

    public ProjectEvaluationFinished_1_2 readFailureId(ScanInput kin) {
        return readFailureIdWithStrings(kin, new ArrayList<String>());
    }

    public void writeFailureId(ProjectEvaluationFinished_1_2 value, ScanOutput kout) {
        writeFailureIdWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeFailureIdWithStrings(ProjectEvaluationFinished_1_2 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        byte flags = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.buildPath),
            SerializationHelper.isNonEmpty(event.projectPath),
            SerializationHelper.isNotNull(event.failureId)
        ), out);

        if (BitPacker.isBitClear((short) flags, 0)) {
            SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 1)) {
            SerializationHelper.writeString(event.projectPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 2)) {
            // The boxed id is unboxed only inside this branch, so bit 2 decides whether longValue
            // is called at all.
            SerializationHelper.writeLong(event.failureId.longValue(), out);
        }

    }

    public static ProjectEvaluationFinished_1_2 readFailureIdWithStrings(ScanInput in, List<String> visitedStrings) {

        byte flags = ValueReader.readByte(in);

        String buildPath;
        if (BitPacker.isBitClear((short) flags, 0)) {
            buildPath = ValueReader.readString(in, visitedStrings);
        } else {
            buildPath = "";
        }

        String projectPath;
        if (BitPacker.isBitClear((short) flags, 1)) {
            projectPath = ValueReader.readString(in, visitedStrings);
        } else {
            projectPath = "";
        }

        Long failureId;
        if (BitPacker.isBitClear((short) flags, 2)) {
            // Long.valueOf boxes the value that was read. The failure id is the only field here
            // whose default is null rather than an empty string.
            failureId = Long.valueOf(ValueReader.readLong(in));
        } else {
            // Example: a byte with only bit 2 set reads both paths from the stream and returns a
            // null failureId.
            failureId = null;
        }

        return new ProjectEvaluationFinished_1_2(buildPath, projectPath, failureId);

    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeFailureId((ProjectEvaluationFinished_1_2) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readFailureId(kin);
    }

}
