/*
 * Serializes a BuildRequestedGoals event as its goal list alone, with no presence bitmap: an int
 * count followed by each goal string. All strings of one write share the visitedStrings map, and
 * all strings of one read share the list. Goals must therefore be read in the order they were
 * written for the string table to line up.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildRequestedGoals;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializer implementation for a {@link com.torronix.scan.buildevent.BuildRequestedGoals} event.
 * Strings are written in intern form.
 */
@SuppressWarnings("CodeBlock2Expr")
public class BuildRequestedGoalsSerializer extends BaseEventSerializer {

    public BuildRequestedGoals readTyped(ScanInput input) {
        return readFields(input, new ArrayList<String>());
    }

    public void write(BuildRequestedGoals value, ScanOutput output) {
        writeFields(value, output, new HashMap<String, Integer>());
    }

    public static void writeFields(BuildRequestedGoals event, ScanOutput output, Map<String, Integer> visitedStrings) {
        List<String> goals = event.goals;
        writeStrings(goals, output, visitedStrings);
    }

    private static void writeStrings(List<? extends String> strings, ScanOutput output, Map<String, Integer> visitedStrings) {
        // size() is called without a presence check, so the goals list must be non-null. An empty
        // list writes only the count 0.
        ValueWriter.writeInt(strings.size(), output);
        for (String s : strings) {
            ValueWriter.writeString(s, output, visitedStrings);
        }
    }

    public static BuildRequestedGoals readFields(ScanInput input, List<String> visitedStrings) {

        // readList receives the per-element reader as a lambda and must match writeStrings, which
        // puts the count ahead of the strings.
        List<String> goals = ValueReader.readList(() -> {
            return ValueReader.readString(input, visitedStrings);
        }, input);

        return new BuildRequestedGoals(goals);
    }

    @Override
    public void write(Object value, ScanOutput output) {
        write((BuildRequestedGoals) value, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readTyped(input);
    }

}
