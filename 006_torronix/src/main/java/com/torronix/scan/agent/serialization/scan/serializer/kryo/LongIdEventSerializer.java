/*
 * Converts a ProjectBeforeEvaluateExecutionFinished_1_0 to and from the stream as one long id. The
 * instance methods, which the overridden read and write call, pass a fresh table to the static
 * WithStrings forms, and those move exactly one long.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectBeforeEvaluateExecutionFinished_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes a ProjectBeforeEvaluateExecutionFinished_1_0 as a single long with no flags byte. Zero is written like any other id.
 */
public class LongIdEventSerializer extends BaseEventSerializer {

    public ProjectBeforeEvaluateExecutionFinished_1_0 readLongIdEvent(ScanInput kin) {
        return readLongIdEventWithStrings(kin, new ArrayList<String>());
    }

    public void writeLongIdEvent(ProjectBeforeEvaluateExecutionFinished_1_0 value, ScanOutput kout) {
        writeLongIdEventWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeLongIdEventWithStrings(ProjectBeforeEvaluateExecutionFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // Nothing comes before the id, so the reader has to start with readLong as its first and
        // only read for this record.
        SerializationHelper.writeLong(event.id, out);

    }

    public static ProjectBeforeEvaluateExecutionFinished_1_0 readLongIdEventWithStrings(ScanInput in, List<String> visitedStrings) {

        // There is no flags byte to check, so the id is used exactly as it was read, zero
        // included.
        long id = ValueReader.readLong(in);

        return new ProjectBeforeEvaluateExecutionFinished_1_0(id);

    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeLongIdEvent((ProjectBeforeEvaluateExecutionFinished_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readLongIdEvent(kin);
    }

}
