/*
 * Round-trips a ResourceUsage_2_0 with no header byte at its top level. In order it carries the
 * timestamps, the total memory, eleven sample series, the process table, and the top-process
 * indices and values for CPU and then memory. Each writeList call on the write side is matched by
 * a readNullableList call on the read side in the same position. One string table is shared across
 * all processes, so a process name or display name that repeats can be sent as a reference. The
 * series() helper, the SERIES constant and the get(0) to get(10) arguments in read() must all
 * agree on count and order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ResourceUsage_2_0;
import com.torronix.scan.eventmodel.resourceusage.ResourceUsageProcessType_1;
import com.torronix.scan.eventmodel.resourceusage.ResourceUsageProcess_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RESOURCE_USAGE_2_0: the sample times, the total memory, then each series in the field order
 * (a list with nulls, as SerializationHelper.writeList writes it), the processes (pid, header bit
 * 0 display name, name, display name, type), and the top processes by CPU and by memory, each as
 * index lists then value lists.
 */
public class ResourceUsage20Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        ResourceUsage_2_0 event = (ResourceUsage_2_0) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // The timestamps come first. totalMemory follows as a single value, and read() consumes
        // them in that same order.
        writeLongs(event.timestamps, out);
        SerializationHelper.writeLongValue(event.totalMemory, out);
        // series() fixes the order here. read() rebuilds the series by index, so this loop and the
        // constructor arguments in read() must stay in step.
        for (List<Long> series : series(event)) {
            writeLongs(series, out);
        }
        SerializationHelper.writeList(event.processes, process -> {
            SerializationHelper.writeInt(process.pid, out);
            // Each process carries its own header byte, whose bit 0 covers only the optional
            // display name. pid, name and type are always written.
            byte header = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNotNull(process.displayName)), out);
            // The name is written after the header but before the display name, and readString on
            // the other side follows that same order.
            SerializationHelper.writeString(process.name, out, visitedStrings);
            if (BitPacker.isBitClear(header, 0)) {
                SerializationHelper.writeString(process.displayName, out, visitedStrings);
            }
            SerializationHelper.writeEnum(process.type, out);
        }, out);
        // CPU comes before memory. read() calls readIndices and then readNullableList twice in
        // this same sequence.
        writeTop(event.topProcessesByCpu, event.topProcessesByCpuValues, out);
        writeTop(event.topProcessesByMemory, event.topProcessesByMemoryValues, out);
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        List<Long> timestamps = readLongs(in);
        long totalMemory = ValueReader.readLongValue(in);
        List<List<Long>> series = new ArrayList<>();
        // Reads exactly SERIES lists. If that constant and the number of entries added in series()
        // ever differ, every field after the series is misaligned.
        for (int i = 0; i < SERIES; i++) {
            series.add(readLongs(in));
        }
        List<ResourceUsageProcess_1_0> processes = ValueReader.readNullableList(() -> {
            int pid = ValueReader.readInt(in);
            byte header = ValueReader.readByte(in);
            String name = ValueReader.readString(in, visitedStrings);
            String displayName = BitPacker.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : null;
            // Java evaluates constructor arguments left to right, and name and displayName are
            // already read by this point, so readEnum consumes the type byte last, exactly where
            // the writer placed it.
            return new ResourceUsageProcess_1_0(pid, name, displayName, ValueReader.readEnum(ResourceUsageProcessType_1.values(), in));
        }, in);
        List<List<Integer>> topByCpu = readIndices(in);
        List<List<Long>> topByCpuValues = ValueReader.readNullableList(() -> readLongs(in), in);
        List<List<Integer>> topByMemory = readIndices(in);
        List<List<Long>> topByMemoryValues = ValueReader.readNullableList(() -> readLongs(in), in);
        // Index i here is the i-th list added in series(): 0 is usedMemory, 1 is systemCpu, and so
        // on up to 10 for networkSendRate.
        return new ResourceUsage_2_0(timestamps, totalMemory, series.get(0), series.get(1), series.get(2), series.get(3), series.get(4),
            series.get(5), series.get(6), series.get(7), series.get(8), series.get(9), series.get(10),
            processes, topByCpu, topByCpuValues, topByMemory, topByMemoryValues);
    }

    /**
     * Equals the number of lists series() adds (11) and the number of series passed to the
     * constructor in read().
     */
    private static final int SERIES = 11;

    /**
     * Fixes the on-wire order of the eleven series. A series added here must also be added to the
     * constructor call in read(), and SERIES must be raised.
     */
    private static List<List<Long>> series(ResourceUsage_2_0 event) {
        List<List<Long>> series = new ArrayList<>();
        series.add(event.usedMemory);
        series.add(event.systemCpu);
        series.add(event.allProcessesCpu);
        series.add(event.buildProcessCpu);
        series.add(event.buildChildProcessesCpu);
        series.add(event.buildProcessMemory);
        series.add(event.buildChildProcessesMemory);
        series.add(event.diskReadRate);
        series.add(event.diskWriteRate);
        series.add(event.networkReceiveRate);
        series.add(event.networkSendRate);
        return series;
    }

    private static void writeTop(List<List<Integer>> indices, List<List<Long>> values, ScanOutput out) {
        // The indices are a list of samples, each itself a list of ints. For example, [[2, 0]] is
        // written as an outer writeList holding one inner writeList of int 2 and int 0.
        SerializationHelper.writeList(indices, sample -> SerializationHelper.writeList(sample, index -> SerializationHelper.writeInt(index, out), out), out);
        // The values use the same outer and inner layout, with each inner list written through
        // writeLongs as long values.
        SerializationHelper.writeList(values, sample -> writeLongs(sample, out), out);
    }

    private static List<List<Integer>> readIndices(ScanInput in) {
        // Nested readNullableList calls mirror the two levels of writeList in writeTop.
        return ValueReader.readNullableList(() -> ValueReader.readNullableList(() -> ValueReader.readInt(in), in), in);
    }

    private static void writeLongs(List<Long> values, ScanOutput out) {
        SerializationHelper.writeList(values, v -> SerializationHelper.writeLongValue(v, out), out);
    }

    private static List<Long> readLongs(ScanInput in) {
        // Pairs with writeLongs. Both use the LongValue variants, not readLong and writeLong, so
        // the two must be changed together.
        return ValueReader.readNullableList(() -> ValueReader.readLongValue(in), in);
    }
}
