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
 * or empty. A snapshot is laid out as in MemoryUsageSerializer2.
 */
public class BasicMemoryStatsSerializer2 extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BasicMemoryStats_1_1 event = (BasicMemoryStats_1_1) value;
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
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeInt(event.peakSnapshots.size(), out);
            for (MemoryPoolSnapshot_1_0 snapshot : event.peakSnapshots) {
                writeSnapshot(snapshot, out, visitedStrings);
            }
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeLongValue(event.gcTime, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readByte(in);
        long free = BitPacker.isBitClear(header, 0) ? ValueReader.readLongValue(in) : 0;
        long total = BitPacker.isBitClear(header, 1) ? ValueReader.readLongValue(in) : 0;
        long max = BitPacker.isBitClear(header, 2) ? ValueReader.readLongValue(in) : 0;
        List<MemoryPoolSnapshot_1_0> peakSnapshots = BitPacker.isBitClear(header, 3)
            ? ValueReader.readList(() -> readSnapshot(in, visitedStrings), in)
            : Collections.<MemoryPoolSnapshot_1_0>emptyList();
        long gcTime = BitPacker.isBitClear(header, 4) ? ValueReader.readLongValue(in) : 0;
        return new BasicMemoryStats_1_1(free, total, max, peakSnapshots, gcTime);
    }

    private static void writeSnapshot(MemoryPoolSnapshot_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.name),
            SerializationHelper.isNonZero(event.heap),
            SerializationHelper.isNonZero(event.init),
            SerializationHelper.isNonZero(event.used),
            SerializationHelper.isNonZero(event.committed),
            SerializationHelper.isNonZero(event.max)), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeString(event.name, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeLongValue(event.init, out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeLongValue(event.used, out);
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeLongValue(event.committed, out);
        }
        if (BitPacker.isBitClear(header, 5)) {
            SerializationHelper.writeLongValue(event.max, out);
        }
    }

    private static MemoryPoolSnapshot_1_0 readSnapshot(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        String name = BitPacker.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        boolean heap = BitPacker.isBitClear(header, 1);
        long init = BitPacker.isBitClear(header, 2) ? ValueReader.readLongValue(in) : 0;
        long used = BitPacker.isBitClear(header, 3) ? ValueReader.readLongValue(in) : 0;
        long committed = BitPacker.isBitClear(header, 4) ? ValueReader.readLongValue(in) : 0;
        long max = BitPacker.isBitClear(header, 5) ? ValueReader.readLongValue(in) : 0;
        return new MemoryPoolSnapshot_1_0(name, heap, init, used, committed, max);
    }
}
