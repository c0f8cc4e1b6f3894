/*
 * Converts TaskFinished_1_2 events to and from a compact binary form: a one-byte header with one
 * flag per field, then the payloads of the non-boolean fields whose flag is clear, in field order.
 * write and read are the untyped entry points and delegate to writeEvent and readEvent. Those two
 * start each event with a fresh string table and hand off to the static writeEventFields and
 * readEventFields. Both static methods test the same bit index for each field, and the reader
 * consumes payloads in the order the writer emits them, so the two must always change together.
 */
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
import com.torronix.scan.eventmodel.TaskFinished_1_2;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFinishedCacheableSerializer extends BaseEventSerializer {

    @Override
    public void write(Object object, ScanOutput out) {
        // The cast throws ClassCastException for any object that is not a TaskFinished_1_2, before
        // any byte is written.
        writeEvent((TaskFinished_1_2) object, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }

    public TaskFinished_1_2 readEvent(ScanInput in) {
        // A new empty list serves as the string table for this one event, so nothing from earlier
        // events is in it; callers that want one table across several events call readEventFields
        // directly.
        return readEventFields(in, new ArrayList<>());
    }

    public void writeEvent(TaskFinished_1_2 object, ScanOutput out) {
        // Mirrors readEvent: the write-side table maps strings to Integer and starts empty for
        // each event.
        writeEventFields(object, out, new HashMap<>());
    }

    /**
     * The five fields use bits 0 to 4 of the byte header, which leaves three spare bits before the
     * header would have to widen on both the write and the read side.
     */
    public static void writeEventFields(TaskFinished_1_2 object, ScanOutput out, Map<String, Integer> stringTable) {

        // One header bit per field; boolean fields live only in the header, the others follow it when flagged.
        byte headerNonEmptyFields = writeByte(packBits(
            SerializationHelper.isNonZero(object.id),
            SerializationHelper.isNonEmpty(object.path),
            SerializationHelper.isNonZeroOrdinal(object.outcome),
            SerializationHelper.isNotNull(object.skipMessage),
            SerializationHelper.isTrue(object.cacheable)
        ), out);

        if (isBitClear(headerNonEmptyFields, 0)) {
            writeLong(object.id, out);
        }
        if (isBitClear(headerNonEmptyFields, 1)) {
            writeString(object.path, out, stringTable);
        }
        if (isBitClear(headerNonEmptyFields, 2)) {
            writeEnum(object.outcome, out);
        }
        // skipMessage is the last payload; cacheable at bit 4 has no branch because the header
        // alone carries it.
        if (isBitClear(headerNonEmptyFields, 3)) {
            writeString(object.skipMessage, out, stringTable);
        }
    }

    public static TaskFinished_1_2 readEventFields(ScanInput in, List<String> stringTable) {

        // Fields whose header bit is not set take their default value.
        byte headerNonEmptyFields = readByte(in);

        // Worked example: a header with only bit 1 set makes the reader consume id, then outcome,
        // then skipMessage in that order, while path becomes "" and cacheable becomes true because
        // bit 4 is clear.
        long _id = isBitClear(headerNonEmptyFields, 0) ? readLong(in) : 0L;
        String _path = isBitClear(headerNonEmptyFields, 1) ? readString(in, stringTable) : "";
        // readEnum receives TaskOutcome_1.values(), which lists the constants in declaration
        // order; a set bit 2 yields UP_TO_DATE.
        TaskOutcome_1 _outcome = isBitClear(headerNonEmptyFields, 2) ? readEnum(TaskOutcome_1.values(), in) : TaskOutcome_1.UP_TO_DATE;
        String _skipMessage = isBitClear(headerNonEmptyFields, 3) ? readString(in, stringTable) : null;
        // cacheable is true exactly when bit 4 is clear, and reading it consumes no input.
        boolean _cacheable = isBitClear(headerNonEmptyFields, 4);

        return new TaskFinished_1_2(_id, _path, _outcome, _skipMessage, _cacheable);
    }
}
