/*
 * Encodes a component with a long identity, an optional Long repository id and two long lists
 * behind a four-bit header. The identity is left out when zero and the lists when empty, and these
 * decode to 0 and an immutable empty list. A null repositoryId decodes to null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.Component_2_2;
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

public class LongSelectionCodec {

    static void write(Component_2_2 event, ScanOutput out) {
        // Example: identity 0, dependencies [1], repositoryId 42 and no selection reasons give a
        // payload of int 1, long 1, long 42 after the header. read restores identity 0 and an
        // empty selectionReasons list.
        byte bits = writeByte(packBits(isNonZero(event.identity), hasElements(event.dependencies), isNotNull(event.repositoryId), hasElements(event.selectionReasons)), out);

        if (isBitClear(bits, 0)) writeLong(event.identity, out);
        if (isBitClear(bits, 1)) writeDependencies(event.dependencies, out);
        if (isBitClear(bits, 2)) writeLong(event.repositoryId, out);
        if (isBitClear(bits, 3)) writeSelectionReasons(event.selectionReasons, out);
    }

    /**
     * The count goes first as an int, then each element as a long, the form ValueReader.readList
     * is called to consume in read.
     */
    private static void writeDependencies(List<? extends Long> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (long value : values) {
            writeLong(value, out);
        }
    }

    private static void writeSelectionReasons(List<? extends Long> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (long value : values) {
            writeLong(value, out);
        }
    }

    static Component_2_2 read(ScanInput in) {
        byte bits = ValueReader.readByte(in);
        long identity = isBitClear(bits, 0) ? ValueReader.readLong(in) : 0;
        List<Long> dependencies = isBitClear(bits, 1) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : Collections.emptyList();
        Long repositoryId = isBitClear(bits, 2) ? ValueReader.readLong(in) : null;
        // An omitted list decodes to the shared immutable empty list rather than a new one.
        List<Long> selectionReasons = isBitClear(bits, 3) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : Collections.emptyList();
        return new Component_2_2(identity, dependencies, repositoryId, selectionReasons);
    }

}
