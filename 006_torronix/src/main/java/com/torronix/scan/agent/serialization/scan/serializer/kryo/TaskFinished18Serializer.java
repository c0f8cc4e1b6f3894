/*
 * Round-trips a TaskFinished_1_8 by reusing the TaskFinished_1_6 layout from
 * TaskFinishedOriginCategorySerializer and then adding a second header byte for the two extra
 * fields. One string table runs through the base fields and the skip reason message. Because of
 * that, the base part must be written and read before the extra header, and with the same table,
 * for string references to line up.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskFinished_1_6;
import com.torronix.scan.eventmodel.TaskFinished_1_8;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TaskFinished_1_8: the fields of TaskFinished_1_6 as TaskFinishedOriginCategorySerializer writes them, sharing its
 * string table, then a header for the two added fields (set when null and not written) and those written.
 */
public class TaskFinished18Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TaskFinished_1_8 event = (TaskFinished_1_8) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // The base fields go first and fill visitedStrings. skipReasonMessage below can then refer
        // back to a string already sent there.
        TaskFinishedOriginCategorySerializer.writeEventFields(event, out, visitedStrings);
        // This is a second header byte, separate from any header the base fields wrote. Its bit 0
        // covers the cache key bytes and bit 1 the skip reason.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isNull(event.originBuildCacheKeyBytes),
            !SerializationHelper.isNull(event.skipReasonMessage)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeBytes(event.originBuildCacheKeyBytes, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeString(event.skipReasonMessage, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        // readEventFields fills visitedStrings in the same order as writeEventFields filled the
        // map. That is why the same list is passed on to readString below.
        TaskFinished_1_6 base = TaskFinishedOriginCategorySerializer.readEventFields(in, visitedStrings);
        byte header = ValueReader.readHeader(in);
        byte[] originBuildCacheKeyBytes = BitPacker.isBitClear(header, 0) ? ValueReader.readBytes(in) : null;
        String skipReasonMessage = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : null;
        // The arguments interleave the base fields with the two new ones in constructor order.
        // originBuildCacheKeyBytes sits between originBuildInvocationId and originExecutionTime,
        // and skipReasonMessage comes last.
        return new TaskFinished_1_8(base.id, base.path, base.outcome, base.skipMessage, base.cacheable, base.cachingDisabledReasonCategory,
            base.cachingDisabledExplanation, base.originBuildInvocationId, originBuildCacheKeyBytes, base.originExecutionTime, base.actionable,
            base.upToDateMessages, skipReasonMessage);
    }
}
