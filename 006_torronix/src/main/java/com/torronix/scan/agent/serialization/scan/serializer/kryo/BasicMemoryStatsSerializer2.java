/*
 * Encodes BASIC_MEMORY_STATS_1_1 as a five-bit header for free, total, max, peak snapshots and GC
 * time, followed by each present field in that order. Snapshots are a count and then one entry
 * each through MemoryUsageSerializer2, whose strings share one table per payload. Both sides build
 * that table fresh on each call, so string references never reach across events, and a value not
 * written reads back as 0 or as an empty list.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BasicMemoryStats_1_1;
import com.torronix.scan.eventmodel.memory.MemoryPoolSnapshot_1_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BASIC_MEMORY_STATS_1_1: free, total, max, the peak snapshots and GC time, each skipped when zero
 * or empty. Each snapshot goes through MemoryUsageSerializer2.
 */
public class BasicMemoryStatsSerializer2 extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BasicMemoryStats_1_1 event = (BasicMemoryStats_1_1) value;
        // Fresh for this payload; every snapshot writes through it, so a pool name repeated across
        // snapshots can be stored once and referred back to afterwards.
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.free),
            SerializationHelper.isNonZero(event.total),
            SerializationHelper.isNonZero(event.max),
            SerializationHelper.isNonEmpty(event.peakSnapshots),
            SerializationHelper.isNonZero(event.gcTime)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLongValue(event.free, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLongValue(event.total, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeLongValue(event.max, out);
        }
        // The count precedes the entries so readList knows how many to read; an empty list is not
        // written at all and has its bit set.
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeInt(event.peakSnapshots.size(), out);
            for (MemoryPoolSnapshot_1_0 snapshot : event.peakSnapshots) {
                MemoryUsageSerializer2.writeSnapshot(snapshot, out, visitedStrings);
            }
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeLongValue(event.gcTime, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        // Mirrors the writer's map: entries are added in the order strings first appear, so it
        // must serve every snapshot of this payload and no other.
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readByte(in);
        long free = BitPacker.isBitClear(header, 0) ? ValueReader.readLongValue(in) : 0;
        long total = BitPacker.isBitClear(header, 1) ? ValueReader.readLongValue(in) : 0;
        long max = BitPacker.isBitClear(header, 2) ? ValueReader.readLongValue(in) : 0;
        // Omitted snapshots come back as an empty list, not null.
        List<MemoryPoolSnapshot_1_0> peakSnapshots = BitPacker.isBitClear(header, 3)
            ? ValueReader.readList(() -> MemoryUsageSerializer2.readSnapshot(in, visitedStrings), in)
            : Collections.<MemoryPoolSnapshot_1_0>emptyList();
        // GC time comes last, after the snapshots, as in write; reading it any earlier would take
        // snapshot bytes for the time.
        long gcTime = BitPacker.isBitClear(header, 4) ? ValueReader.readLongValue(in) : 0;
        return new BasicMemoryStats_1_1(free, total, max, peakSnapshots, gcTime);
    }
}
