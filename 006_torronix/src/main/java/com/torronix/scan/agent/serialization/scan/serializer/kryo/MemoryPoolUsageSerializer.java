/*
 * Encodes a MemoryPoolUsage, made of a name, a heap flag and four long sizes, for use inside
 * enclosing events. A six-bit header is written first. The name and the sizes follow only when
 * their bits are clear. The heap flag has no payload bytes, and the reader recovers it from the
 * header alone. A skipped name or size decodes as "" or 0.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.core.memory.MemoryPoolUsage;

import java.util.List;
import java.util.Map;

public class MemoryPoolUsageSerializer {

    static void writeFields(MemoryPoolUsage event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit 1 is built from isTrue on heap, while the other bits use emptiness or zero tests.
        byte bits = ValueWriter.writeByte(BitFlags.packBits(ValueWriter.isNonEmpty(event.name), ValueWriter.isTrue(event.heap), ValueWriter.isNonZero(event.init), ValueWriter.isNonZero(event.used), ValueWriter.isNonZero(event.committed), ValueWriter.isNonZero(event.max)), out);

        if (BitFlags.isBitClear(bits, 0)) {
            ValueWriter.writeString(event.name, out, visitedStrings);
        }
        // the heap flag is carried by header bit 1 alone
        if (BitFlags.isBitClear(bits, 2)) {
            // The sizes use writeLongValue, so the reader must pair them with readLongValue;
            // mixing these with writeLong and readLong would misalign the stream.
            ValueWriter.writeLongValue(event.init, out);
        }
        if (BitFlags.isBitClear(bits, 3)) {
            ValueWriter.writeLongValue(event.used, out);
        }
        if (BitFlags.isBitClear(bits, 4)) {
            ValueWriter.writeLongValue(event.committed, out);
        }
        if (BitFlags.isBitClear(bits, 5)) {
            ValueWriter.writeLongValue(event.max, out);
        }
    }

    static MemoryPoolUsage readFields(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);

        String name = BitFlags.isBitClear(bits, 0)
                ? ValueReader.readString(in, visitedStrings)
                : "";
        // No bytes are consumed here; heap is derived only from whether bit 1 is clear, so the
        // next read still lands on init.
        boolean heap = BitFlags.isBitClear(bits, 1);
        long init = BitFlags.isBitClear(bits, 2)
                ? ValueReader.readLongValue(in)
                : 0;
        long used = BitFlags.isBitClear(bits, 3)
                ? ValueReader.readLongValue(in)
                : 0;
        long committed = BitFlags.isBitClear(bits, 4)
                ? ValueReader.readLongValue(in)
                : 0;
        long max = BitFlags.isBitClear(bits, 5)
                ? ValueReader.readLongValue(in)
                : 0;

        return new MemoryPoolUsage(name, heap, init, used, committed, max);
    }
}
