/*
 * Writes and reads a GoalExecutionInfo as a single long with no header byte, so every record takes
 * the same space.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.GoalExecutionInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoalExecutionSerializer extends BaseEventSerializer {

    public GoalExecutionInfo readTyped(ScanInput kin) {
        final List<String> empty = new ArrayList<String>();
        return readFields(kin, empty);
    }

    public void writeTyped(GoalExecutionInfo value, ScanOutput kout) {
        final Map<String, Integer> empty = new HashMap<String, Integer>();
        writeFields(value, kout, empty);
    }

    public static void writeFields(GoalExecutionInfo event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Because there is no presence header, the id is written even when it is zero, and
        // readFields always reads exactly one long back.
        SerializationHelper.writeLong(event.goalExecutionId, out);
    }

    public static GoalExecutionInfo readFields(ScanInput in, List<String> visitedStrings) {
        // Consumes the one long written by writeFields; with no strings in this record,
        // visitedStrings is never consulted.
        final long goalExecutionId = ValueReader.readLong(in);
        return new GoalExecutionInfo(goalExecutionId);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for any other type before writing starts.
        final GoalExecutionInfo info = (GoalExecutionInfo) value;
        writeTyped(info, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
