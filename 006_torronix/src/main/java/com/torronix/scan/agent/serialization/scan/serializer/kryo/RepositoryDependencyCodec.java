/*
 * Encodes a component with a long identity, an optional Integer selection reason, a list of long
 * dependencies and a trailing optional Long repository id. A four-bit header marks which fields
 * follow. A zero identity and an empty list are left out and decode to 0 and an immutable empty
 * list, and null scalars decode to null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.Component_2_1;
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

public class RepositoryDependencyCodec {

    static void write(Component_2_1 event, ScanOutput out) {
        // Example: identity 7, selectionReason null, dependencies [3] and repositoryId 99 produce,
        // after the header, long 7, int 1, long 3, long 99.
        byte bits = writeByte(packBits(isNonZero(event.identity), isNotNull(event.selectionReason), hasElements(event.dependencies), isNotNull(event.repositoryId)), out);

        if (isBitClear(bits, 0)) writeLong(event.identity, out);
        if (isBitClear(bits, 1)) writeInt(event.selectionReason, out);
        if (isBitClear(bits, 2)) writeDependencies(event.dependencies, out);
        // repositoryId comes after the list here, whereas in the selection-reasons layout it comes
        // before the second list, so each codec fixes its own field order.
        if (isBitClear(bits, 3)) writeLong(event.repositoryId, out);
    }

    private static void writeDependencies(List<? extends Long> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (long value : values) {
            writeLong(value, out);
        }
    }

    static Component_2_1 read(ScanInput in) {
        byte bits = ValueReader.readByte(in);
        long identity = isBitClear(bits, 0) ? ValueReader.readLong(in) : 0;
        Integer selectionReason = isBitClear(bits, 1) ? ValueReader.readInt(in) : null;
        List<Long> dependencies = isBitClear(bits, 2) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : Collections.emptyList();
        Long repositoryId = isBitClear(bits, 3) ? ValueReader.readLong(in) : null;
        return new Component_2_1(identity, selectionReason, dependencies, repositoryId);
    }

}
