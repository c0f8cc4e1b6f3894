/*
 * Works like the Integer-based edge codec but with long values. It has three nullable Long ids and
 * three nullable Long lists, each flagged in the header byte and written only when non-null, plus
 * the constraint boolean stored purely as bit 6. The reader consumes fields in header order and
 * returns null for each absent one, so null and empty lists stay distinct.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_1;
import java.util.List;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isTrue;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeLong;

public class LongListEventCodec {

    static void write(ComponentDependency_2_1 event, ScanOutput out) {
        // The order of the arguments fixes each field's bit index, and the write and read checks
        // below use the same indices, so any reordering here must be matched in both.
        byte bits = writeByte(packBits(isNotNull(event.requested), isNotNull(event.to), isNotNull(event.attempted), isNotNull(event.attemptedReasons), isNotNull(event.attributes), isNotNull(event.capabilities), isTrue(event.constraint)), out);

        if (isBitClear(bits, 0)) writeLong(event.requested, out);
        if (isBitClear(bits, 1)) writeLong(event.to, out);
        if (isBitClear(bits, 2)) writeLong(event.attempted, out);
        if (isBitClear(bits, 3)) writeAttemptedReasons(event.attemptedReasons, out);
        if (isBitClear(bits, 4)) writeAttributes(event.attributes, out);
        if (isBitClear(bits, 5)) writeCapabilities(event.capabilities, out);
    }

    /**
     * List sizes stay int-encoded while the elements are longs, so [4, 9] becomes int 2, long 4,
     * long 9. The attributes and capabilities writers use the same layout.
     */
    private static void writeAttemptedReasons(List<? extends Long> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (long value : values) {
            writeLong(value, out);
        }
    }

    private static void writeAttributes(List<? extends Long> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (long value : values) {
            writeLong(value, out);
        }
    }

    private static void writeCapabilities(List<? extends Long> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (long value : values) {
            writeLong(value, out);
        }
    }

    /**
     * Reads in the exact order the writer emitted: header, three scalars, three lists; a missing
     * field consumes no bytes.
     */
    static ComponentDependency_2_1 read(ScanInput in) {
        byte bits = ValueReader.readByte(in);
        Long requested = isBitClear(bits, 0) ? ValueReader.readLong(in) : null;
        Long to = isBitClear(bits, 1) ? ValueReader.readLong(in) : null;
        Long attempted = isBitClear(bits, 2) ? ValueReader.readLong(in) : null;
        List<Long> attemptedReasons = isBitClear(bits, 3) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : null;
        List<Long> attributes = isBitClear(bits, 4) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : null;
        List<Long> capabilities = isBitClear(bits, 5) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : null;
        // Only seven of the eight header bits are used; bit 7 is never tested here.
        boolean constraint = isBitClear(bits, 6);
        return new ComponentDependency_2_1(requested, to, attempted, attemptedReasons, attributes, capabilities, constraint);
    }

}
