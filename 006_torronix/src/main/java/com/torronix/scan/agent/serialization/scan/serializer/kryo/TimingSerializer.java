package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.build.execution.ExecutionTiming;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.packBits;

/**
 * during and owner are omitted only when null, so a 0 is written and reads back as 0. duration is
 * omitted when 0 and reads back as 0.
 */
public class TimingSerializer {

    static void writeTiming(ExecutionTiming event, ScanOutput out) {

        byte header = SerializationHelper.writeByte(packBits(
            SerializationHelper.isNotNull(event.during),
            SerializationHelper.isNotNull(event.owner),
            SerializationHelper.isNonZero(event.duration)
        ), out);

        if (isBitClear(header, 0)) {
            SerializationHelper.writeInt(event.during.intValue(), out);
        }
        if (isBitClear(header, 1)) {
            SerializationHelper.writeInt(event.owner.intValue(), out);
        }
        if (isBitClear(header, 2)) {
            // This uses writeLongValue, not writeLong, so the reader must use readLongValue to
            // match the encoding.
            SerializationHelper.writeLongValue(event.duration, out);
        }
    }

    static ExecutionTiming readTiming(ScanInput in) {

        byte header = ValueReader.readByte(in);
        Integer during = isBitClear(header, 0) ? ValueReader.readInt(in) : null;
        Integer owner = isBitClear(header, 1) ? ValueReader.readInt(in) : null;
        long duration = isBitClear(header, 2) ? ValueReader.readLongValue(in) : 0L;

        return new ExecutionTiming(during, owner, duration);
    }

}
