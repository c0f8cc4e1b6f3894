/*
 * Converts a TaskExecutionInfo to and from the stream as a header byte followed by up to six
 * optional fields: goalExecutionId, a hash, three longs named implementation, propertyNames and
 * valueInputs, and a list of longs named fileInputs. writeFields and readFields gate these with
 * bits 0 to 5 in the same order. Omitted longs read back as 0, and an omitted hash or list reads
 * back as null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.TaskExecutionInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskExecutionSerializer extends BaseEventSerializer {

    public TaskExecutionInfo readTyped(ScanInput kin) {
        final List<String> empty = new ArrayList<String>();
        return readFields(kin, empty);
    }

    public void writeTyped(TaskExecutionInfo value, ScanOutput kout) {
        final Map<String, Integer> empty = new HashMap<String, Integer>();
        writeFields(value, kout, empty);
    }

    public static void writeFields(TaskExecutionInfo event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // hash and fileInputs use null tests while the four longs use zero tests, which is why
        // readFields restores null for the first pair and 0 for the others.
        final byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.goalExecutionId),
            SerializationHelper.isNotNull(event.hash),
            SerializationHelper.isNonZero(event.implementation),
            SerializationHelper.isNonZero(event.propertyNames),
            SerializationHelper.isNonZero(event.valueInputs),
            SerializationHelper.isNotNull(event.fileInputs)), out);

        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.goalExecutionId, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeBytes(event.hash, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            // implementation, propertyNames and valueInputs are written as plain longs, so only
            // their numbers travel in this record.
            SerializationHelper.writeLong(event.implementation, out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeLong(event.propertyNames, out);
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeLong(event.valueInputs, out);
        }
        if (BitPacker.isBitClear(header, 5)) {
            // fileInputs is the only list field; writeLongs writes its count and then its
            // elements.
            writeLongs(event.fileInputs, out);
        }
    }

    /**
     * For a list of three ids, the stream holds the int 3 followed by three longs.
     */
    private static void writeLongs(List<? extends Long> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long value : values) {
            SerializationHelper.writeLong(value, out);
        }
    }

    public static TaskExecutionInfo readFields(ScanInput in, List<String> visitedStrings) {
        final byte header = ValueReader.readByte(in);

        final long goalExecutionId;
        if (BitPacker.isBitClear(header, 0)) {
            goalExecutionId = ValueReader.readLong(in);
        } else {
            goalExecutionId = 0;
        }

        final byte[] hash;
        if (BitPacker.isBitClear(header, 1)) {
            hash = ValueReader.readBytes(in);
        } else {
            // An omitted hash comes back as null.
            hash = null;
        }

        final long implementation;
        if (BitPacker.isBitClear(header, 2)) {
            implementation = ValueReader.readLong(in);
        } else {
            implementation = 0;
        }

        final long propertyNames;
        if (BitPacker.isBitClear(header, 3)) {
            propertyNames = ValueReader.readLong(in);
        } else {
            propertyNames = 0;
        }

        final long valueInputs;
        if (BitPacker.isBitClear(header, 4)) {
            valueInputs = ValueReader.readLong(in);
        } else {
            valueInputs = 0;
        }

        final List<Long> fileInputs;
        if (BitPacker.isBitClear(header, 5)) {
            // Reads the count and then the longs, mirroring writeLongs.
            fileInputs = ValueReader.readList(() -> ValueReader.readLong(in), in);
        } else {
            // An omitted fileInputs stays null rather than empty, unlike the omitted list fields
            // in BuildAgentSerializer.
            fileInputs = null;
        }

        return new TaskExecutionInfo(goalExecutionId, hash, implementation, propertyNames, valueInputs, fileInputs);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for any other type.
        final TaskExecutionInfo info = (TaskExecutionInfo) value;
        writeTyped(info, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
