/*
 * Writes and reads one memory pool snapshot as a header byte, followed by an optional name and up
 * to four long values. Bits 0 and 2 to 5 gate name, init, used, committed and max. Both methods
 * are package-private static helpers with no state of their own, and the caller supplies the
 * string table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.memory.MemoryPoolSnapshot_1_0;
import java.util.List;
import java.util.Map;

public class MemoryUsageSerializer2 {

    static void writeSnapshot(MemoryPoolSnapshot_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Six flags fit in the byte header; bit 1 holds the heap value itself rather than marking
        // a value that follows.
        final byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.name),
            SerializationHelper.isNonZero(event.heap),
            SerializationHelper.isNonZero(event.init),
            SerializationHelper.isNonZero(event.used),
            SerializationHelper.isNonZero(event.committed),
            SerializationHelper.isNonZero(event.max)), out);

        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeString(event.name, out, visitedStrings);
        }
        // the heap flag is carried by header bit 1 alone, no value follows for it
        if (BitPacker.isBitClear(header, 2)) {
            // The long values use writeLongValue, and readSnapshot pairs each one with
            // readLongValue; the two calls must stay matched.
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

    static MemoryPoolSnapshot_1_0 readSnapshot(ScanInput in, final List<String> visitedStrings) {
        final byte header = ValueReader.readByte(in);

        final String name;
        if (BitPacker.isBitClear(header, 0)) {
            name = ValueReader.readString(in, visitedStrings);
        } else {
            name = "";
        }

        // heap comes straight from bit 1 with no stream read, so no value read may be inserted for
        // it between the name and init.
        final boolean heap = BitPacker.isBitClear(header, 1);

        final long init;
        if (BitPacker.isBitClear(header, 2)) {
            init = ValueReader.readLongValue(in);
        } else {
            init = 0;
        }
        final long used;
        if (BitPacker.isBitClear(header, 3)) {
            used = ValueReader.readLongValue(in);
        } else {
            used = 0;
        }
        final long committed;
        if (BitPacker.isBitClear(header, 4)) {
            committed = ValueReader.readLongValue(in);
        } else {
            committed = 0;
        }

        final long max;
        if (BitPacker.isBitClear(header, 5)) {
            max = ValueReader.readLongValue(in);
        } else {
            // An omitted max reads back as 0, as do omitted init, used and committed.
            max = 0;
        }

        return new MemoryPoolSnapshot_1_0(name, heap, init, used, committed, max);
    }
}
