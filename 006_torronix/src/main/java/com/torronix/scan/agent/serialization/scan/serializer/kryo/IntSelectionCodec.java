/*
 * Encodes a resolved component with an int identity, an optional Long repository id and two int
 * lists behind a four-bit header. The lists are tested with hasElements and the identity with
 * isNonZero, so empty lists and a zero identity are left out. read returns them as an empty list
 * and 0.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.Component_3_0;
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

public class IntSelectionCodec {

    static void write(Component_3_0 event, ScanOutput out) {
        // Example: identity 5, no dependencies, repositoryId null and selectionReasons [2, 7]
        // write the header, then 5, then 2, 2, 7. The reader fills in an empty dependencies list
        // and a null repositoryId.
        byte bits = writeByte(packBits(isNonZero(event.identity), hasElements(event.dependencies), isNotNull(event.repositoryId), hasElements(event.selectionReasons)), out);

        if (isBitClear(bits, 0)) writeInt(event.identity, out);
        if (isBitClear(bits, 1)) writeDependencies(event.dependencies, out);
        if (isBitClear(bits, 2)) writeLong(event.repositoryId, out);
        if (isBitClear(bits, 3)) writeSelectionReasons(event.selectionReasons, out);
    }

    private static void writeDependencies(List<? extends Integer> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (int value : values) {
            writeInt(value, out);
        }
    }

    private static void writeSelectionReasons(List<? extends Integer> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (int value : values) {
            writeInt(value, out);
        }
    }

    static Component_3_0 read(ScanInput in) {
        byte bits = ValueReader.readByte(in);
        int identity = isBitClear(bits, 0) ? ValueReader.readInt(in) : 0;
        // Collections.emptyList() is immutable, so callers must not add to a list decoded from an
        // omitted field.
        List<Integer> dependencies = isBitClear(bits, 1) ? ValueReader.readList(() -> ValueReader.readInt(in), in) : Collections.emptyList();
        // repositoryId is a long, even though the other scalars here are ints.
        Long repositoryId = isBitClear(bits, 2) ? ValueReader.readLong(in) : null;
        List<Integer> selectionReasons = isBitClear(bits, 3) ? ValueReader.readList(() -> ValueReader.readInt(in), in) : Collections.emptyList();
        return new Component_3_0(identity, dependencies, repositoryId, selectionReasons);
    }

}
