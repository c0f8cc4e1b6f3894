/*
 * Encodes a dependency edge whose three Long ids and Integer reason are each optional: a header
 * byte records which are non-null, and only those values follow, in field order. The reader
 * mirrors that order and returns null for each absent field, so null survives the round trip.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_0;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeLong;

public class IdEventCodec {

    static void write(ComponentDependency_2_0 event, ScanOutput out) {
        byte bits = writeByte(packBits(isNotNull(event.requested), isNotNull(event.to), isNotNull(event.attempted), isNotNull(event.attemptedReason)), out);

        if (isBitClear(bits, 0)) {
            // The Long is unboxed here, so bit 0 may be clear only when requested is non-null.
            writeLong(event.requested, out);
        }
        if (isBitClear(bits, 1)) {
            writeLong(event.to, out);
        }
        if (isBitClear(bits, 2)) {
            writeLong(event.attempted, out);
        }
        if (isBitClear(bits, 3)) {
            writeInt(event.attemptedReason, out);
        }
    }

    static ComponentDependency_2_0 read(ScanInput in) {
        byte bits = ValueReader.readByte(in);
        Long requested = isBitClear(bits, 0) ? ValueReader.readLong(in) : null;
        Long to = isBitClear(bits, 1) ? ValueReader.readLong(in) : null;
        Long attempted = isBitClear(bits, 2) ? ValueReader.readLong(in) : null;
        // attemptedReason is read as an int, matching writeInt, while the three ids are longs;
        // changing the width on either side misaligns every later field.
        Integer attemptedReason = isBitClear(bits, 3) ? ValueReader.readInt(in) : null;
        return new ComponentDependency_2_0(requested, to, attempted, attemptedReason);
    }

}
