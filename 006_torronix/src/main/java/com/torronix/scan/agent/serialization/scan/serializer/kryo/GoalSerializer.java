/*
 * Converts a GoalInfo to and from the stream as a header byte, followed by an optional
 * goalExecutionId long and an optional hash. Bit 0 gates the id and bit 1 gates the hash on both
 * sides, and omitted values come back as 0 and null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.GoalInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoalSerializer extends BaseEventSerializer {

    public GoalInfo readTyped(ScanInput kin) {
        final List<String> empty = new ArrayList<String>();
        return readFields(kin, empty);
    }

    public void writeTyped(GoalInfo value, ScanOutput kout) {
        final Map<String, Integer> empty = new HashMap<String, Integer>();
        writeFields(value, kout, empty);
    }

    public static void writeFields(GoalInfo event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The header is written first so the reader can tell from it alone whether zero, one or
        // two values follow.
        final byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.goalExecutionId),
            SerializationHelper.isNotNull(event.hash)), out);

        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.goalExecutionId, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            // The hash goes through writeBytes, and readFields reads it back with readBytes under
            // the same bit 1.
            SerializationHelper.writeBytes(event.hash, out);
        }
    }

    public static GoalInfo readFields(ScanInput in, List<String> visitedStrings) {
        final byte header = ValueReader.readByte(in);
        final long goalExecutionId;
        if (BitPacker.isBitClear(header, 0)) {
            goalExecutionId = ValueReader.readLong(in);
        } else {
            // An omitted goalExecutionId reads back as 0.
            goalExecutionId = 0;
        }

        final byte[] hash;
        if (BitPacker.isBitClear(header, 1)) {
            hash = ValueReader.readBytes(in);
        } else {
            // An omitted hash reads back as null, so code using GoalInfo.hash must handle null.
            hash = null;
        }

        return new GoalInfo(goalExecutionId, hash);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        final GoalInfo info = (GoalInfo) value;
        writeTyped(info, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
