/*
 * Converts a ProjectEvaluationFinished_1_0, which holds a project path and an optional failure, to
 * and from the stream. A flags byte comes first. The path follows when bit 0 is clear, and the
 * exception list follows when bit 1 is clear. The instance entry points create empty string
 * tables, and the static WithStrings forms pass the caller's table down, including into the
 * exception list.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectEvaluationFinished_1_0;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes a ProjectEvaluationFinished_1_0 as a flags byte, then projectPath (bit 0) and the failure (bit 1).
 */
public class FailureEventSerializer4 extends BaseEventSerializer {

    public ProjectEvaluationFinished_1_0 readFailureEvent(ScanInput kin) {
        return readFailureEventWithStrings(kin, new ArrayList<String>());
    }

    public void writeFailureEvent(ProjectEvaluationFinished_1_0 value, ScanOutput kout) {
        writeFailureEventWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeFailureEventWithStrings(ProjectEvaluationFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        byte flags = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.projectPath),
            SerializationHelper.isNotNull(event.failure)
        ), out);

        if (BitPacker.isBitClear((short) flags, 0)) {
            SerializationHelper.writeString(event.projectPath, out, visitedStrings);
        }

        if (BitPacker.isBitClear((short) flags, 1)) {
            // The failure goes through ExceptionListSerializer with the same table, so strings
            // that appear in both the path and the exception tree are tracked together.
            ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
        }

    }

    public static ProjectEvaluationFinished_1_0 readFailureEventWithStrings(ScanInput in, List<String> visitedStrings) {

        byte flags = ValueReader.readByte(in);

        String projectPath;
        if (BitPacker.isBitClear((short) flags, 0)) {
            projectPath = ValueReader.readString(in, visitedStrings);
        } else {
            projectPath = "";
        }

        ExceptionTree_1_0 failure;
        if (BitPacker.isBitClear((short) flags, 1)) {
            failure = ExceptionListSerializer.readExceptionList(in, visitedStrings);
        } else {
            // Unlike the path, an absent failure is read back as null. Example: a flags byte with
            // both bits set uses one byte and gives an empty path and a null failure.
            failure = null;
        }

        return new ProjectEvaluationFinished_1_0(projectPath, failure);

    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeFailureEvent((ProjectEvaluationFinished_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readFailureEvent(kin);
    }

}
