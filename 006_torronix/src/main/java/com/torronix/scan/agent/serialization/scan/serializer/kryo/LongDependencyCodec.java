/*
 * Encodes a component with a long identity, an optional Integer selection reason and a list of
 * long dependency ids behind a three-bit header. A zero identity and an empty dependency list are
 * left out and decode to 0 and an immutable empty list. A null reason decodes to null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.Component_2_0;
import java.util.Collections;
import java.util.List;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.hasElements;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonZero;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeLong;

public class LongDependencyCodec {

    static void write(Component_2_0 event, ScanOutput out) {
        byte bits = writeByte(packBits(isNonZero(event.identity), isNotNull(event.selectionReason), hasElements(event.dependencies)), out);

        if (isBitClear(bits, 0)) {
            writeLong(event.identity, out);
        }
        if (isBitClear(bits, 1)) {
            writeInt(event.selectionReason, out);
        }
        if (isBitClear(bits, 2)) {
            writeDependencies(event.dependencies, out);
        }
    }

    /**
     * The count is an int even though the elements are longs: [10, 20] becomes int 2, long 10,
     * long 20.
     */
    private static void writeDependencies(List<? extends Long> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (long value : values) {
            writeLong(value, out);
        }
    }

    static Component_2_0 read(ScanInput in) {
        byte bits = ValueReader.readByte(in);
        // An omitted identity must decode to the value isNonZero rejected; otherwise a round trip
        // would change it.
        long identity = isBitClear(bits, 0) ? ValueReader.readLong(in) : 0;
        Integer selectionReason = isBitClear(bits, 1) ? ValueReader.readInt(in) : null;
        // Each element is read with readLong to match writeLong above; reading ints here would
        // misalign everything after the list.
        List<Long> dependencies = isBitClear(bits, 2) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : Collections.emptyList();
        return new Component_2_0(identity, selectionReason, dependencies);
    }

}
