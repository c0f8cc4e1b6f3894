/*
 * Converts a ProjectAfterEvaluateExecutionFinished_1_0 to and from the stream as its id alone. The
 * instance entry points and the overridden methods go through the static WithStrings forms, and
 * each of those writes or reads exactly one long.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectAfterEvaluateExecutionFinished_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an ProjectAfterEvaluateExecutionFinished_1_0 as a bare long with no flags byte, so the id is always on the stream, zero
 * included.
 */
public class IdEventSerializer2 extends BaseEventSerializer {

    public ProjectAfterEvaluateExecutionFinished_1_0 readIdEvent(ScanInput kin) {
        return readIdEventWithStrings(kin, new ArrayList<String>());
    }

    public void writeIdEvent(ProjectAfterEvaluateExecutionFinished_1_0 value, ScanOutput kout) {
        writeIdEventWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeIdEventWithStrings(ProjectAfterEvaluateExecutionFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // The reader has to call readLong exactly once to match this. Any extra or missing read
        // would shift the stream for the next record.
        SerializationHelper.writeLong(event.id, out);

    }

    public static ProjectAfterEvaluateExecutionFinished_1_0 readIdEventWithStrings(ScanInput in, List<String> visitedStrings) {

        // No bit is tested and no default applies, so the value read is the value that was
        // written.
        long id = ValueReader.readLong(in);

        return new ProjectAfterEvaluateExecutionFinished_1_0(id);

    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeIdEvent((ProjectAfterEvaluateExecutionFinished_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readIdEvent(kin);
    }

}
