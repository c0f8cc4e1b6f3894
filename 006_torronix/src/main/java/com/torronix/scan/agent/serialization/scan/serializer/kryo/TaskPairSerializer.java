/*
 * Converts a TaskActionStarted_1_0 event, two longs, to and from the scan stream behind one header
 * byte. The typed write and readValue start a fresh string table that neither long uses. The
 * static pair takes a caller's table, keeping the common signature. The Object-typed overrides
 * cast and delegate.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskActionStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TaskActionStarted_1_0 writes id and then taskId, each behind its own header bit.
 */
public class TaskPairSerializer extends BaseEventSerializer {

    public com.torronix.scan.eventmodel.TaskActionStarted_1_0 readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.eventmodel.TaskActionStarted_1_0 value, ScanOutput out) {
        TaskPairSerializer.writeFields(value, out, new HashMap<String, Integer>());
    }

    /**
     * No string is written, so visitedStrings passes through unused.
     */
    public static void writeFields(com.torronix.scan.eventmodel.TaskActionStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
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

    /**
     * Each omitted long decodes as 0. A header with bit 0 set and bit 1 clear consumes one long,
     * which becomes taskId while id stays 0.
     */
    public static TaskActionStarted_1_0 readFields(ScanInput in, final List<String> visitedStrings) {
        short header = ValueReader.readByte(in);

        long id = BitPacker.isBitClear(header, 0)
            ? ValueReader.readLong(in)
            : 0;

        long taskId = BitPacker.isBitClear(header, 1)
            ? ValueReader.readLong(in)
            : 0;

        return new com.torronix.scan.eventmodel.TaskActionStarted_1_0(
            id,
            taskId
        );
    }

	@Override
	public void write(Object obj, ScanOutput out) {
		write((TaskActionStarted_1_0)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
