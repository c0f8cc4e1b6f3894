package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.TaskOutcomeEvent;
import com.torronix.scan.model.event.task.TaskOutcome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes id, path and outcome, using header bits 0 to 2 in that order.
 */
public class TaskOutcomeSerializer4 extends BaseEventSerializer {

    public com.torronix.scan.model.event.TaskOutcomeEvent readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.model.event.TaskOutcomeEvent value, ScanOutput out) {
        TaskOutcomeSerializer4.writeFields(value, out, new HashMap<String, Integer>());
    }

    public static void writeFields(com.torronix.scan.model.event.TaskOutcomeEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // outcome is tested by ordinal. readEnum indexes TaskOutcome.values(), so reordering its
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

    public static TaskOutcomeEvent readFields(ScanInput in, final List<String> visitedStrings) {
        short header = ValueReader.readByte(in);

        long id = BitPacker.isBitClear(header, 0)
            ? ValueReader.readLong(in)
            : 0;

        String path = BitPacker.isBitClear(header, 1)
            ? ValueReader.readString(in, visitedStrings)
            : "";

        // When no ordinal was written, the reader substitutes UP_TO_DATE. This must stay in step
        // with the constant that the writer's ordinal test leaves out.
        TaskOutcome outcome = BitPacker.isBitClear(header, 2)
            ? ValueReader.readEnum(TaskOutcome.values(), in)
            : TaskOutcome.UP_TO_DATE;

        return new TaskOutcomeEvent(
            id,
            path,
            outcome
        );
    }

	@Override
	public void write(Object obj, ScanOutput out) {
		write((TaskOutcomeEvent)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
