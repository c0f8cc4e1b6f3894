/*
 * Encodes BasicMemoryStats_1_0 as one header byte, bits 0 to 2 for free, total and max, followed
 * by each value whose bit is clear. The reader walks the same bits in the same order and fills 0
 * for any value not written, so a zero and an omitted value read back the same.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BasicMemoryStats_1_0;

/**
 * Writes free, total and max, each only when it is non-zero.
 */
public class BasicMemoryStatsSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BasicMemoryStats_1_0 event = (BasicMemoryStats_1_0) value;
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.free),
            SerializationHelper.isNonZero(event.total),
            SerializationHelper.isNonZero(event.max)
        ), out);
        // With free 0, total 512 and max 1024, only total and max follow the header byte.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLongValue(event.free, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLongValue(event.total, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeLongValue(event.max, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readByte(in);
        // The declarations run in order, so values are consumed free, total, max, matching write.
        long free = BitPacker.isBitClear(header, 0) ? ValueReader.readLongValue(in) : 0;
        long total = BitPacker.isBitClear(header, 1) ? ValueReader.readLongValue(in) : 0;
        long max = BitPacker.isBitClear(header, 2) ? ValueReader.readLongValue(in) : 0;
        return new BasicMemoryStats_1_0(free, total, max);
    }
}
