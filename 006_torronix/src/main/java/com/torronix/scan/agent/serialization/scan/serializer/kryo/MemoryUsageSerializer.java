/*
 * Serializes BasicMemoryStats, which holds a max value, a list of peak pool snapshots and a GC
 * time, as a three-bit header followed by the fields that are present. The snapshot list is
 * written as a count, and each element is delegated to a second serializer that receives the same
 * string table. When reading, a skipped long becomes 0 and a skipped list becomes an empty
 * immutable list.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BasicMemoryStats;
import com.torronix.scan.eventmodel.memory.MemoryPoolSnapshot_1_0;

import java.util.Collections;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemoryUsageSerializer extends BaseEventSerializer {

    public BasicMemoryStats readEvent(ScanInput kin) {
        return MemoryUsageSerializer.readFields(kin, new ArrayList<>());
    }

    public void writeEvent(BasicMemoryStats value, ScanOutput kout) {
        MemoryUsageSerializer.writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(BasicMemoryStats event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit 1 comes from isNonEmpty on the snapshot list, so an empty list is never written and
        // returns from readFields as Collections.emptyList().
        byte bits = ValueWriter.writeByte(BitFlags.packBits(ValueWriter.isNonZero(event.max), ValueWriter.isNonEmpty(event.peakSnapshots), ValueWriter.isNonZero(event.gcTime)), out);

        if (BitFlags.isBitClear(bits, 0)) {
            ValueWriter.writeLongValue(event.max, out);
        }
        if (BitFlags.isBitClear(bits, 1)) {
            writeSnapshots(event.peakSnapshots, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 2)) {
            ValueWriter.writeLongValue(event.gcTime, out);
        }
    }

    /**
     * Writes an int count and then each snapshot in order. The read side's readList has to consume
     * this same count-prefixed layout before gcTime can be read.
     */
    private static void writeSnapshots(List<? extends MemoryPoolSnapshot_1_0> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        ValueWriter.writeInt(values.size(), out);
        for (MemoryPoolSnapshot_1_0 value : values) {
            MemoryUsageSerializer2.writeSnapshot(value, out, visitedStrings);
        }
    }

    public static BasicMemoryStats readFields(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);

        long max = BitFlags.isBitClear(bits, 0)
                ? ValueReader.readLongValue(in)
                : 0;
        // When absent, this is Collections.emptyList(), which cannot be modified; callers that
        // need to add snapshots after reading must copy it first.
        List<MemoryPoolSnapshot_1_0> peakSnapshots = BitFlags.isBitClear(bits, 1)
                ? ValueReader.readList(() -> MemoryUsageSerializer2.readSnapshot(in, visitedStrings), in)
                : Collections.emptyList();
        long gcTime = BitFlags.isBitClear(bits, 2)
                ? ValueReader.readLongValue(in)
                : 0;

        return new BasicMemoryStats(max, peakSnapshots, gcTime);
    }

    /**
     * The cast is unchecked; other types throw ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((BasicMemoryStats) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
