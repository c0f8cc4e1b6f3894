/*
 * Serializes MvnGoalExecutionFinishedWithOriginTime, whose constructor takes
 * MvnGoalExecutionFinished's fields plus originExecutionTime, as one header byte followed by the
 * selected fields. originExecutionTime takes bit 2, so the last four fields sit at bits 3 to 6,
 * one place later than in TaskOutcomeSerializer, and the two formats are not interchangeable. Both
 * sides walk the seven fields in the same order. Each reader fallback of 0, null or SKIPPED pairs
 * with the writer's check for that field.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.eventmodel.maven.goal.MvnGoalExecutionCachingDisabledReasonCategory_1;
import com.torronix.scan.buildevent.MvnGoalExecutionFinishedWithOriginTime;
import com.torronix.scan.eventmodel.maven.goal.MvnGoalExecutionOutcome_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimedTaskOutcomeSerializer extends BaseEventSerializer {

    public MvnGoalExecutionFinishedWithOriginTime readEvent(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        List<String> visitedStrings = new ArrayList<>();

        return readFields(kin, visitedStrings);
    }

    @Override
    public void write(Object value, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // The cast throws ClassCastException for any other type, before anything is written.
        MvnGoalExecutionFinishedWithOriginTime obj = (MvnGoalExecutionFinishedWithOriginTime) value;

        writeEvent(obj, kout);
    }

    public void writeEvent(MvnGoalExecutionFinishedWithOriginTime obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // this is just a temporary container for strings
        Map<String, Integer> visitedStrings = new HashMap<>();

        writeFields(obj, kout, visitedStrings);
    }

    public static MvnGoalExecutionFinishedWithOriginTime readFields(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin, List<String> visitedStrings) {
        byte header = ValueReader.readByte(kin);

        // Example: with only originExecutionTime set, the stream is the header plus one value at
        // bit 2. Reading returns id 0, a null invocation id, outcome SKIPPED and null for the
        // rest.
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(kin) : 0;
        String originBuildInvocationId = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(kin, visitedStrings) : null;
        // Uses readLongValue rather than the readLong used for id and failureId, paired with
        // writeLongValue in writeFields; changing one means changing its partner.
        Long originExecutionTime = BitPacker.isBitClear((short) header, 2) ? ValueReader.readLongValue(kin) : null;
        // An omitted outcome reads as SKIPPED, paired with the writer's ordinal check at bit 3.
        MvnGoalExecutionOutcome_1 outcome = BitPacker.isBitClear((short) header, 3) ? ValueReader.readEnum(MvnGoalExecutionOutcome_1.values(), kin) : MvnGoalExecutionOutcome_1.SKIPPED;
        MvnGoalExecutionCachingDisabledReasonCategory_1 cachingDisabledReasonCategory = BitPacker.isBitClear((short) header, 4) ? ValueReader.readEnum(MvnGoalExecutionCachingDisabledReasonCategory_1.values(), kin) : null;
        String nonCacheableReason = BitPacker.isBitClear((short) header, 5) ? ValueReader.readString(kin, visitedStrings) : null;
        Long failureId = BitPacker.isBitClear((short) header, 6) ? ValueReader.readLong(kin) : null;

        return new MvnGoalExecutionFinishedWithOriginTime(
                id,
                originBuildInvocationId,
                originExecutionTime,
                outcome,
                cachingDisabledReasonCategory,
                nonCacheableReason,
                failureId
        );
    }

    public static void writeFields(MvnGoalExecutionFinishedWithOriginTime obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) {
        // Seven checks for bits 0 to 6 leave bit 7 as the only bit of the header byte that is
        // never tested.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                SerializationHelper.isNonZero(obj.id),
                SerializationHelper.isNotNull(obj.originBuildInvocationId),
                SerializationHelper.isNotNull(obj.originExecutionTime),
                SerializationHelper.isNonZeroOrdinal(obj.outcome),
                SerializationHelper.isNotNull(obj.cachingDisabledReasonCategory),
                SerializationHelper.isNotNull(obj.nonCacheableReason),
                SerializationHelper.isNotNull(obj.failureId)
        ), kout);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(obj.id, kout);
        }

        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(obj.originBuildInvocationId, kout, visitedStrings);
        }

        if (BitPacker.isBitClear((short) header, 2)) {
            // Written only when the isNotNull check at bit 2 selected it, so the value passed here
            // is never null.
            SerializationHelper.writeLongValue(obj.originExecutionTime, kout);
        }

        if (BitPacker.isBitClear((short) header, 3)) {
            SerializationHelper.writeEnum(obj.outcome, kout);
        }

        if (BitPacker.isBitClear((short) header, 4)) {
            SerializationHelper.writeEnum(obj.cachingDisabledReasonCategory, kout);
        }

        if (BitPacker.isBitClear((short) header, 5)) {
            SerializationHelper.writeString(obj.nonCacheableReason, kout, visitedStrings);
        }

        if (BitPacker.isBitClear((short) header, 6)) {
            SerializationHelper.writeLong(obj.failureId, kout);
        }
    }

    @Override
    public Object read(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        return readEvent(kin);
    }
}
