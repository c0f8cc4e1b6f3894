/*
 * Converts a ResolvedRequestedTasks_1_0 event, two lists of task path strings, to and from the
 * scan stream. Each list is written as an int count followed by that many strings through the
 * shared string table. A list is skipped entirely when its header bit is set. The typed write and
 * readValue start a fresh table, the static pair takes a caller's, and the Object-typed overrides
 * cast and delegate.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ResolvedRequestedTasks_1_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializes a ResolvedRequestedTasks_1_0 as one header byte, then the requested task path list, then the
 * excluded one. The reader follows the same order, so neither side can be reordered alone.
 */
public class TaskSelectionSerializer2 extends BaseEventSerializer {

    public com.torronix.scan.eventmodel.ResolvedRequestedTasks_1_0 readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.eventmodel.ResolvedRequestedTasks_1_0 value, ScanOutput out) {
        TaskSelectionSerializer2.writeFields(value, out, new HashMap<String, Integer>());
    }

    public static void writeFields(com.torronix.scan.eventmodel.ResolvedRequestedTasks_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        short header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.requestedTaskPaths),
            SerializationHelper.isNonEmpty(event.excludedTaskPaths)),
            out
        );

        if (BitPacker.isBitClear(header, 0)) {
            TaskSelectionSerializer2.writeRequestedTaskPaths(event.requestedTaskPaths, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            TaskSelectionSerializer2.writeExcludedTaskPaths(event.excludedTaskPaths, out, visitedStrings);
        }
    }

    /**
     * The size comes first so the reader can tell how many strings follow. For example, the list
     * ["a", "b"] becomes the int 2 and then the two strings.
     */
    private static void writeRequestedTaskPaths(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);

        for (String val : values) {
        SerializationHelper.writeString(val, out, visitedStrings);
        }
    }

    /**
     * This uses the same encoding as writeRequestedTaskPaths, and both lists are read back by the
     * same readList form. Changing one writer without the other would leave its list unreadable.
     */
    private static void writeExcludedTaskPaths(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);

        for (String val : values) {
        SerializationHelper.writeString(val, out, visitedStrings);
        }
    }

    /**
     * An omitted list comes back as Collections.emptyList(), which is immutable, so a consumer
     * that modifies the lists must copy them first.
     */
    public static ResolvedRequestedTasks_1_0 readFields(ScanInput in, final List<String> visitedStrings) {
        short header = ValueReader.readByte(in);

        List<String> requestedTaskPaths = BitPacker.isBitClear(header, 0)
            ? ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in)
            : Collections.<String>emptyList();

        List<String> excludedTaskPaths = BitPacker.isBitClear(header, 1)
            ? ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in)
            : Collections.<String>emptyList();

        return new com.torronix.scan.eventmodel.ResolvedRequestedTasks_1_0(
            requestedTaskPaths,
            excludedTaskPaths
        );
    }

	@Override
	public void write(Object obj, ScanOutput out) {
		write((com.torronix.scan.eventmodel.ResolvedRequestedTasks_1_0)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
