/*
 * Serializes MvnGoalExecutionFinished as one header byte, then the fields it selects, using bits 0
 * to 5. The field order is id, originBuildInvocationId, outcome, cachingDisabledReasonCategory,
 * nonCacheableReason, failureId. id is left out when zero and outcome when the ordinal check
 * rejects it; the other four are left out only when null. readFields replaces each absent field
 * with 0, SKIPPED or null, so each reader fallback must stay matched to the writer's check for
 * that field.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.eventmodel.maven.goal.MvnGoalExecutionCachingDisabledReasonCategory_1;
import com.torronix.scan.buildevent.MvnGoalExecutionFinished;
import com.torronix.scan.eventmodel.maven.goal.MvnGoalExecutionOutcome_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskOutcomeSerializer extends BaseEventSerializer {

    public MvnGoalExecutionFinished readEvent(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        List<String> visitedStrings = new ArrayList<>();

        return readFields(kin, visitedStrings);
    }

    @Override
    public void write(Object value, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // The cast throws ClassCastException for any other type, before anything is written.
        MvnGoalExecutionFinished obj = (MvnGoalExecutionFinished) value;

        writeEvent(obj, kout);
    }

    public void writeEvent(MvnGoalExecutionFinished obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // this is just a temporary container for strings
        Map<String, Integer> visitedStrings = new HashMap<>();

        writeFields(obj, kout, visitedStrings);
    }

    public static MvnGoalExecutionFinished readFields(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin, List<String> visitedStrings) {
        byte header = ValueReader.readByte(kin);

        // Example: id 7, failureId 3, and every other field null or omitted. The stream is the
        // header, a long for id at bit 0 and a long for failureId at bit 5, with bits 1 to 4 read
        // as nothing.
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(kin) : 0;
        String originBuildInvocationId = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(kin, visitedStrings) : null;
        // An omitted outcome becomes SKIPPED. The writer omits it by its ordinal, so SKIPPED has
        // to be the constant that check leaves out, or a round trip would change the outcome.
        MvnGoalExecutionOutcome_1 outcome = BitPacker.isBitClear((short) header, 2) ? ValueReader.readEnum(MvnGoalExecutionOutcome_1.values(), kin) : MvnGoalExecutionOutcome_1.SKIPPED;
        MvnGoalExecutionCachingDisabledReasonCategory_1 cachingDisabledReasonCategory = BitPacker.isBitClear((short) header, 3) ? ValueReader.readEnum(MvnGoalExecutionCachingDisabledReasonCategory_1.values(), kin) : null;
        String nonCacheableReason = BitPacker.isBitClear((short) header, 4) ? ValueReader.readString(kin, visitedStrings) : null;
        // failureId is a Long, so an absent value stays null rather than becoming 0 as id does.
        Long failureId = BitPacker.isBitClear((short) header, 5) ? ValueReader.readLong(kin) : null;

        return new MvnGoalExecutionFinished(
                id,
                originBuildInvocationId,
                outcome,
                cachingDisabledReasonCategory,
                nonCacheableReason,
                failureId
        );
    }

    public static void writeFields(MvnGoalExecutionFinished obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) {
        // The six checks follow bits 0 to 5 in order. A null reason category or reason string
        // costs nothing beyond its header bit.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                SerializationHelper.isNonZero(obj.id),
                SerializationHelper.isNotNull(obj.originBuildInvocationId),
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
            SerializationHelper.writeEnum(obj.outcome, kout);
        }

        if (BitPacker.isBitClear((short) header, 3)) {
            SerializationHelper.writeEnum(obj.cachingDisabledReasonCategory, kout);
        }

        if (BitPacker.isBitClear((short) header, 4)) {
            SerializationHelper.writeString(obj.nonCacheableReason, kout, visitedStrings);
        }

        if (BitPacker.isBitClear((short) header, 5)) {
            // failureId reaches writeLong only after the isNotNull check chose this branch.
            SerializationHelper.writeLong(obj.failureId, kout);
        }
    }

    @Override
    public Object read(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        return readEvent(kin);
    }
}
