/*
 * Converts a ProjectEvaluationStarted_1_0 to and from the stream as one string through the string
 * table. The instance methods, which the overridden read and write call, start an empty table, and
 * the static WithStrings forms accept the caller's table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectEvaluationStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes a ProjectEvaluationStarted_1_0 as a single string with no flags byte, so the path is always written and
 * is read back without a default.
 */
public class ProjectPathSerializer2 extends BaseEventSerializer {

    public ProjectEvaluationStarted_1_0 readProjectPath(ScanInput kin) {
        return readProjectPathWithStrings(kin, new ArrayList<String>());
    }

    public void writeProjectPath(ProjectEvaluationStarted_1_0 value, ScanOutput kout) {
        writeProjectPathWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeProjectPathWithStrings(ProjectEvaluationStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // Every call writes exactly one string, so writer and reader stay lined up without any
        // flags.
        SerializationHelper.writeString(event.projectPath, out, visitedStrings);

    }

    public static ProjectEvaluationStarted_1_0 readProjectPathWithStrings(ScanInput in, List<String> visitedStrings) {

        String projectPath = ValueReader.readString(in, visitedStrings);

        return new ProjectEvaluationStarted_1_0(projectPath);

    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for any other event type.
        writeProjectPath((ProjectEvaluationStarted_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readProjectPath(kin);
    }

}
