/*
 * Converts a ProjectEvaluationFinished_1_1 to and from the scan stream. The instance read and
 * write entry points, which the overridden read and write call, each start with a fresh string
 * table. The static WithStrings variants take a table from the caller, so several records can
 * share one. The writer packs one bit per field into a flags byte, writes that byte, and then
 * writes each field whose bit is clear. The reader checks the same bits in the same order and
 * fills in a default for each set bit, and any mismatch in order misreads every later field.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectEvaluationFinished_1_1;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes a ProjectEvaluationFinished_1_1 as a flags byte, then buildPath, projectPath and failure in bit order 0
 * to 2.
 */
public class BuildFailureSerializer extends BaseEventSerializer {

    public ProjectEvaluationFinished_1_1 readBuildFailure(ScanInput kin) {
        return readBuildFailureWithStrings(kin, new ArrayList<String>());
    }

    public void writeBuildFailure(ProjectEvaluationFinished_1_1 value, ScanOutput kout) {
        writeBuildFailureWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeBuildFailureWithStrings(ProjectEvaluationFinished_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // The branches below test the value that writeByte returns, which is the byte the reader
        // later gets from readByte. Bit i comes from the i-th predicate, so a new field needs a
        // new predicate appended here and a matching branch in both writer and reader.
        byte flags = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.buildPath),
            SerializationHelper.isNonEmpty(event.projectPath),
            SerializationHelper.isNotNull(event.failure)
        ), out);

        if (BitPacker.isBitClear((short) flags, 0)) {
            SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 1)) {
            SerializationHelper.writeString(event.projectPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 2)) {
            // The exception list gets the same visitedStrings table, so strings inside the failure
            // are tracked together with the two paths.
            ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
        }

    }

    public static ProjectEvaluationFinished_1_1 readBuildFailureWithStrings(ScanInput in, List<String> visitedStrings) {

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

        ExceptionTree_1_0 failure;
        if (BitPacker.isBitClear((short) flags, 2)) {
            failure = ExceptionListSerializer.readExceptionList(in, visitedStrings);
        } else {
            // An absent failure comes back as null, while absent paths come back as empty strings.
            // Example: a flags byte with all three bits set uses one byte and gives "", "" and
            // null.
            failure = null;
        }

        return new ProjectEvaluationFinished_1_1(buildPath, projectPath, failure);

    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeBuildFailure((ProjectEvaluationFinished_1_1) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readBuildFailure(kin);
    }

}
