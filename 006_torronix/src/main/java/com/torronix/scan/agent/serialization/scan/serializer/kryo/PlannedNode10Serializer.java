/*
 * Round-trips a PlannedNode_1_0: a header byte, then the long id, then four id lists, each guarded
 * by its own header bit in the same fixed order. Five fields use bits 0 to 4, so they fit in the
 * one byte. read() must test the bits and consume the values in exactly the order write() emits
 * them, or every later value is misread.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.PlannedNode_1_0;

import java.util.List;

/**
 * PlannedNode_1_0: a header with one bit per field in field order (set when the field is 0 or null
 * and not written), then the id and each id list present (a count, then the ids).
 */
public class PlannedNode10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        PlannedNode_1_0 event = (PlannedNode_1_0) value;
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id),
            !SerializationHelper.isNull(event.dependencies),
            !SerializationHelper.isNull(event.mustRunAfter),
            !SerializationHelper.isNull(event.shouldRunAfter),
            !SerializationHelper.isNull(event.finalizedBy)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        // The order of this array must match the packBits arguments after the id and the read
        // order below. Bit i + 1 belongs to lists[i], so swapping two entries here would silently
        // attach ids to the wrong field.
        List<?>[] lists = {event.dependencies, event.mustRunAfter, event.shouldRunAfter, event.finalizedBy};
        for (int i = 0; i < lists.length; i++) {
            if (BitPacker.isBitClear(header, i + 1)) {
                // The count comes first so that readList knows how many ids follow. For example,
                // dependencies [7, 9] are written as int 2, long 7, long 9.
                SerializationHelper.writeInt(lists[i].size(), out);
                for (Object id : lists[i]) {
                    SerializationHelper.writeLong((Long) id, out);
                }
            }
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readHeader(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        // A list whose bit is set reads back as null, not as an empty list. An empty list was
        // still written with count 0 and reads back as empty, so null and empty stay distinct.
        List<Long> dependencies = BitPacker.isBitClear(header, 1) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : null;
        List<Long> mustRunAfter = BitPacker.isBitClear(header, 2) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : null;
        List<Long> shouldRunAfter = BitPacker.isBitClear(header, 3) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : null;
        List<Long> finalizedBy = BitPacker.isBitClear(header, 4) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : null;
        return new PlannedNode_1_0(id, dependencies, mustRunAfter, shouldRunAfter, finalizedBy);
    }
}
