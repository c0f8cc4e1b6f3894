package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readEnum;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderFlags.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderFlags.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeEnum;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskFinished_1_1;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes a TaskFinished_1_1 as a one-byte header of presence flags, followed by the
 * values of the flagged fields in header order.
 */
public class TaskFinishedSerializer2 extends BaseEventSerializer {

    @Override
    public void write(Object object, ScanOutput out) {
        // Any other event type fails here with a ClassCastException.
        writeEvent((TaskFinished_1_1) object, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }

    public TaskFinished_1_1 readEvent(ScanInput in) {
        // Each event starts from an empty string table, which matches the empty map used by
        // writeEvent.
        return readEventFields(in, new ArrayList<>());
    }

    public void writeEvent(TaskFinished_1_1 object, ScanOutput out) {
        writeEventFields(object, out, new HashMap<>());
    }

    public static void writeEventFields(TaskFinished_1_1 object, ScanOutput out, Map<String, Integer> stringTable) {

        // One header bit per field; only fields whose bit is set are written after the header.
        byte headerNonEmptyFields = writeByte(packBits(
            SerializationHelper.isNonZero(object.id),
            SerializationHelper.isNonEmpty(object.path),
            SerializationHelper.isNonZeroOrdinal(object.outcome),
            SerializationHelper.isNotNull(object.skipMessage)
        ), out);

        // Every value is read back only by its position, so this write order must match the read
        // order in readEventFields.
        if (isBitClear(headerNonEmptyFields, 0)) {
            writeLong(object.id, out);
        }
        if (isBitClear(headerNonEmptyFields, 1)) {
            writeString(object.path, out, stringTable);
        }
        if (isBitClear(headerNonEmptyFields, 2)) {
            writeEnum(object.outcome, out);
        }
        if (isBitClear(headerNonEmptyFields, 3)) {
            writeString(object.skipMessage, out, stringTable);
        }
    }

    public static TaskFinished_1_1 readEventFields(ScanInput in, List<String> stringTable) {

        // Fields whose header bit is not set take their default value.
        byte headerNonEmptyFields = readByte(in);

        // Each conditional read consumes input, so these declarations must stay in the same order
        // as the writes.
        long _id = isBitClear(headerNonEmptyFields, 0) ? readLong(in) : 0L;
        String _path = isBitClear(headerNonEmptyFields, 1) ? readString(in, stringTable) : "";
        // Outcome is left out when its ordinal is zero and read back as UP_TO_DATE, so UP_TO_DATE
        // must stay the first TaskOutcome_1 constant.
        TaskOutcome_1 _outcome = isBitClear(headerNonEmptyFields, 2) ? readEnum(TaskOutcome_1.values(), in) : TaskOutcome_1.UP_TO_DATE;
        // Only null leaves bit 3 clear, so an empty skip message is still written.
        String _skipMessage = isBitClear(headerNonEmptyFields, 3) ? readString(in, stringTable) : null;

        return new TaskFinished_1_1(_id, _path, _outcome, _skipMessage);
    }
}
