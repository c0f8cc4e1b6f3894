/*
 * Converts TaskFinished_1_3 events, which add a caching-disabled reason enum and an explanation
 * string to the 1_2 fields, to and from a one-byte flag header followed by field payloads. The
 * public write and read methods delegate through writeEvent and readEvent, which create a fresh
 * string table per event, to the static field methods. Bits 0 to 4 keep the same fields as the 1_2
 * layout, and bits 5 and 6 hold the new fields, so seven of the byte's eight bits are in use. A
 * field's payload is written and read only when its bit is clear, and the boolean at bit 4 has no
 * payload.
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
import com.torronix.scan.eventmodel.TaskFinished_1_3;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import com.torronix.scan.eventmodel.task.TaskOutputCachingDisabledReason_1;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFinishedCachingSerializer extends BaseEventSerializer {

    @Override
    public void write(Object object, ScanOutput out) {
        // Casting first means a wrong event type fails with ClassCastException before any byte is
        // written.
        writeEvent((TaskFinished_1_3) object, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }

    public TaskFinished_1_3 readEvent(ScanInput in) {
        // Each event decodes against its own empty string table, which is passed to every
        // readString call below.
        return readEventFields(in, new ArrayList<>());
    }

    public void writeEvent(TaskFinished_1_3 object, ScanOutput out) {
        writeEventFields(object, out, new HashMap<>());
    }

    /**
     * One more field would still fit the byte header at bit 7; a ninth field would need a wider
     * header on both the write and read sides, as the short-header classes use.
     */
    public static void writeEventFields(TaskFinished_1_3 object, ScanOutput out, Map<String, Integer> stringTable) {

        // One header bit per field; boolean fields live only in the header, the others follow it when flagged.
        byte headerNonEmptyFields = writeByte(packBits(
            SerializationHelper.isNonZero(object.id),
            SerializationHelper.isNonEmpty(object.path),
            SerializationHelper.isNonZeroOrdinal(object.outcome),
            SerializationHelper.isNotNull(object.skipMessage),
            SerializationHelper.isTrue(object.cacheable),
            SerializationHelper.isNotNull(object.cachingDisabledReason),
            SerializationHelper.isNotNull(object.cachingDisabledExplanation)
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
        if (isBitClear(headerNonEmptyFields, 3)) {
            writeString(object.skipMessage, out, stringTable);
        }
        // Bit 4 is skipped because cacheable lives only in the header, so the payload after
        // skipMessage belongs to bit 5.
        if (isBitClear(headerNonEmptyFields, 5)) {
            writeEnum(object.cachingDisabledReason, out);
        }
        if (isBitClear(headerNonEmptyFields, 6)) {
            // The explanation goes through the same string table as path and skipMessage.
            writeString(object.cachingDisabledExplanation, out, stringTable);
        }
    }

    public static TaskFinished_1_3 readEventFields(ScanInput in, List<String> stringTable) {

        // Fields whose header bit is not set take their default value.
        byte headerNonEmptyFields = readByte(in);

        // Worked example: a header with bits 1, 3, 5 and 6 set makes the reader consume only id
        // and then outcome; path is "", skipMessage is null, cacheable is true because bit 4 is
        // clear, and both caching fields are null.
        long _id = isBitClear(headerNonEmptyFields, 0) ? readLong(in) : 0L;
        String _path = isBitClear(headerNonEmptyFields, 1) ? readString(in, stringTable) : "";
        TaskOutcome_1 _outcome = isBitClear(headerNonEmptyFields, 2) ? readEnum(TaskOutcome_1.values(), in) : TaskOutcome_1.UP_TO_DATE;
        String _skipMessage = isBitClear(headerNonEmptyFields, 3) ? readString(in, stringTable) : null;
        boolean _cacheable = isBitClear(headerNonEmptyFields, 4);
        // When bit 5 is set the reason is null rather than a default constant, unlike outcome,
        // which falls back to UP_TO_DATE.
        TaskOutputCachingDisabledReason_1 _cachingDisabledReason = isBitClear(headerNonEmptyFields, 5) ? readEnum(TaskOutputCachingDisabledReason_1.values(), in) : null;
        String _cachingDisabledExplanation = isBitClear(headerNonEmptyFields, 6) ? readString(in, stringTable) : null;

        return new TaskFinished_1_3(_id, _path, _outcome, _skipMessage, _cacheable, _cachingDisabledReason, _cachingDisabledExplanation);
    }
}
