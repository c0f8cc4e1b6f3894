package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.TaskPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TaskPair writes id and then taskId, each behind its own header bit.
 */
public class TaskPairSerializer extends BaseEventSerializer {

    public com.torronix.scan.model.event.TaskPair readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.model.event.TaskPair value, ScanOutput out) {
        TaskPairSerializer.writeFields(value, out, new HashMap<String, Integer>());
    }

    public static void writeFields(com.torronix.scan.model.event.TaskPair event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Both values are tested against zero. A zero value writes nothing beyond the header and
        // reads back as 0, so zero and absent cannot be told apart.
        short header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonZero(event.taskId)),
            out
        );

        if (BitPacker.isBitClear(header, 0)) {
        SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
        SerializationHelper.writeLong(event.taskId, out);
        }
    }

    public static TaskPair readFields(ScanInput in, final List<String> visitedStrings) {
        short header = ValueReader.readByte(in);

        long id = BitPacker.isBitClear(header, 0)
            ? ValueReader.readLong(in)
            : 0;

        long taskId = BitPacker.isBitClear(header, 1)
            ? ValueReader.readLong(in)
            : 0;

        return new com.torronix.scan.model.event.TaskPair(
            id,
            taskId
        );
    }

	@Override
	public void write(Object obj, ScanOutput out) {
		write((TaskPair)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
