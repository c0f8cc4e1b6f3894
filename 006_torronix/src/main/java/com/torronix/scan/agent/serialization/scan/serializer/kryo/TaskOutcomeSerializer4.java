/*
 * Serializes a TaskFinished_1_0 event to and from the scan stream. A header byte comes first, then
 * id, path and outcome, each only if header bit 0, 1 or 2 respectively is clear. The outcome
 * travels as an enum written by writeEnum and rebuilt by readEnum against TaskOutcome_1.values().
 * The typed write and readValue create a fresh string table, and the Object-typed overrides cast
 * and delegate.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskFinished_1_0;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskOutcomeSerializer4 extends BaseEventSerializer {

    public TaskFinished_1_0 readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(TaskFinished_1_0 value, ScanOutput out) {
        TaskOutcomeSerializer4.writeFields(value, out, new HashMap<String, Integer>());
    }

    public static void writeFields(TaskFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // outcome is tested by ordinal. readEnum indexes TaskOutcome_1.values(), so reordering its
        // constants changes what stored streams decode to.
        short header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.path),
            SerializationHelper.isNonZeroOrdinal(event.outcome)),
            out
        );

        if (BitPacker.isBitClear(header, 0)) {
        SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
        SerializationHelper.writeString(event.path, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
        SerializationHelper.writeEnum(event.outcome, out);
        }
    }

    /**
     * When bit 2 is set, no outcome is read and TaskOutcome_1.UP_TO_DATE is used; an omitted id
     * decodes as 0 and an omitted path as "". For example, a header with bits 0 and 2 set reads
     * only the path string.
     */
    public static TaskFinished_1_0 readFields(ScanInput in, final List<String> visitedStrings) {
        short header = ValueReader.readByte(in);

        long id = BitPacker.isBitClear(header, 0)
            ? ValueReader.readLong(in)
            : 0;

        String path = BitPacker.isBitClear(header, 1)
            ? ValueReader.readString(in, visitedStrings)
            : "";

        TaskOutcome_1 outcome = BitPacker.isBitClear(header, 2)
            ? ValueReader.readEnum(TaskOutcome_1.values(), in)
            : TaskOutcome_1.UP_TO_DATE;

        return new TaskFinished_1_0(
            id,
            path,
            outcome
        );
    }

	/**
	 * obj must be a TaskFinished_1_0, or the cast throws ClassCastException.
	 */
	@Override
	public void write(Object obj, ScanOutput out) {
		write((TaskFinished_1_0)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
