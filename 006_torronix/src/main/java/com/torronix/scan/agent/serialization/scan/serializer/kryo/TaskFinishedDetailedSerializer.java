/*
 * Converts TaskFinished_1_4 events to and from a two-byte flag header followed by field payloads.
 * It adds an origin build invocation id, an actionable flag and a list of up-to-date messages to
 * the 1_3 fields, which takes ten bits (0 to 9), more than a byte header holds. write and read
 * delegate through writeEvent and readEvent, which supply a fresh string table, to the static
 * field methods. Those methods test each bit in the same order and skip payloads for the booleans
 * at bits 4 and 8. The private writeStrings writes a list as a count followed by its strings, and
 * the reader decodes that list through readList.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readEnum;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readList;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readShort;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.DeserializationHelper.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderFlags.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderFlags.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeEnum;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeShort;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.SerializationHelper.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskFinished_1_4;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import com.torronix.scan.eventmodel.task.TaskOutputCachingDisabledReason_1;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFinishedDetailedSerializer extends BaseEventSerializer {

    @Override
    public void write(Object object, ScanOutput out) {
        // The cast throws ClassCastException for anything other than a TaskFinished_1_4, before
        // the header is written.
        writeEvent((TaskFinished_1_4) object, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }

    public TaskFinished_1_4 readEvent(ScanInput in) {
        // A new empty table per event means string entries never carry over between events through
        // this entry point.
        return readEventFields(in, new ArrayList<>());
    }

    public void writeEvent(TaskFinished_1_4 object, ScanOutput out) {
        writeEventFields(object, out, new HashMap<>());
    }

    /**
     * Ten fields use bits 0 to 9 of the 16-bit header, which leaves bits 10 to 15 free for later
     * fields.
     */
    public static void writeEventFields(TaskFinished_1_4 object, ScanOutput out, Map<String, Integer> stringTable) {

        // One header bit per field; boolean fields live only in the header, the others follow it when flagged.
        short headerNonEmptyFields = writeShort(packBits(
            SerializationHelper.isNonZero(object.id),
            SerializationHelper.isNonEmpty(object.path),
            SerializationHelper.isNonZeroOrdinal(object.outcome),
            SerializationHelper.isNotNull(object.skipMessage),
            SerializationHelper.isTrue(object.cacheable),
            SerializationHelper.isNotNull(object.cachingDisabledReason),
            SerializationHelper.isNotNull(object.cachingDisabledExplanation),
            SerializationHelper.isNotNull(object.originBuildInvocationId),
            SerializationHelper.isTrue(object.actionable),
            SerializationHelper.isNonEmpty(object.upToDateMessages)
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
        // cacheable at bit 4 carries no payload, so the reason enum follows skipMessage directly
        // in the stream.
        if (isBitClear(headerNonEmptyFields, 5)) {
            writeEnum(object.cachingDisabledReason, out);
        }
        if (isBitClear(headerNonEmptyFields, 6)) {
            writeString(object.cachingDisabledExplanation, out, stringTable);
        }
        // originBuildInvocationId uses the shared string table, like the other string fields.
        if (isBitClear(headerNonEmptyFields, 7)) {
            writeString(object.originBuildInvocationId, out, stringTable);
        }
        // Bit 8 (actionable) is header-only, so the message list comes straight after the origin
        // id.
        if (isBitClear(headerNonEmptyFields, 9)) {
            writeStrings(object.upToDateMessages, out, stringTable);
        }
    }

    /**
     * Writes the element count with writeInt, then each element in list order through writeString
     * with the shared table. For example, ["a", "b", "a"] becomes a count of 3 followed by three
     * writeString calls, and any reuse of "a" is left to writeString and the table. values must be
     * non-null, because size() on null throws NullPointerException.
     */
    private static void writeStrings(List<? extends String> values, ScanOutput out, Map<String, Integer> stringTable) {
        writeInt(values.size(), out);
        for (String value : values) {
            writeString(value, out, stringTable);
        }
    }

    public static TaskFinished_1_4 readEventFields(ScanInput in, List<String> stringTable) {

        // Fields whose header bit is not set take their default value.
        short headerNonEmptyFields = readShort(in);

        long _id = isBitClear(headerNonEmptyFields, 0) ? readLong(in) : 0L;
        String _path = isBitClear(headerNonEmptyFields, 1) ? readString(in, stringTable) : "";
        // readEnum is given TaskOutcome_1.values(), the constants in declaration order; a set bit
        // 2 yields UP_TO_DATE without reading input.
        TaskOutcome_1 _outcome = isBitClear(headerNonEmptyFields, 2) ? readEnum(TaskOutcome_1.values(), in) : TaskOutcome_1.UP_TO_DATE;
        String _skipMessage = isBitClear(headerNonEmptyFields, 3) ? readString(in, stringTable) : null;
        boolean _cacheable = isBitClear(headerNonEmptyFields, 4);
        TaskOutputCachingDisabledReason_1 _cachingDisabledReason = isBitClear(headerNonEmptyFields, 5) ? readEnum(TaskOutputCachingDisabledReason_1.values(), in) : null;
        String _cachingDisabledExplanation = isBitClear(headerNonEmptyFields, 6) ? readString(in, stringTable) : null;
        String _originBuildInvocationId = isBitClear(headerNonEmptyFields, 7) ? readString(in, stringTable) : null;
        // actionable is true exactly when bit 8 is clear and reads nothing from the input.
        boolean _actionable = isBitClear(headerNonEmptyFields, 8);
        // When bit 9 is set the result is Collections.emptyList(), which is immutable, so callers
        // cannot add to a decoded empty list; otherwise readList calls readString once per element
        // with the same table.
        List<String> _upToDateMessages = isBitClear(headerNonEmptyFields, 9) ? readList(() -> readString(in, stringTable), in) : Collections.emptyList();

        return new TaskFinished_1_4(_id, _path, _outcome, _skipMessage, _cacheable, _cachingDisabledReason, _cachingDisabledExplanation, _originBuildInvocationId, _actionable, _upToDateMessages);
    }
}
