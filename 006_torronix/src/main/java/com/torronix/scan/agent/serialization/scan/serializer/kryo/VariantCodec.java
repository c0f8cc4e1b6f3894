/*
 * Writes and reads a Variant_2_0 nested inside another event. It uses the caller's string table so
 * that the display name shares entries with the enclosing event. write emits one header byte for
 * the three fields, then each present field. read consumes the same byte and then the fields in
 * the same order, so the caller must pass tables already aligned with the surrounding event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.Variant_2_0;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeString;

/**
 * Writes one header byte, then the display name through the shared string table and the attribute
 * and capability id lists, each only when present. An absent one reads back as null.
 */
public class VariantCodec {

    static void write(Variant_2_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bits 0, 1 and 2 guard displayName, attributes and capabilities in that order, and read
        // tests the same positions.
        byte bits = writeByte(packBits(isNotNull(event.displayName), isNotNull(event.attributes), isNotNull(event.capabilities)), out);
        if (isBitClear(bits, 0)) {
            writeString(event.displayName, out, visitedStrings);
        }
        if (isBitClear(bits, 1)) {
            writeIds(event.attributes, out);
        }
        if (isBitClear(bits, 2)) {
            writeIds(event.capabilities, out);
        }
    }

    /**
     * Writes the count and then each id, the count-then-items form that readList expects. Elements
     * are unboxed to int, so the lists must not contain null. For attributes [3, 7] the output is
     * 2, 3, 7.
     */
    private static void writeIds(List<? extends Integer> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (int value : values) {
            writeInt(value, out);
        }
    }

    static Variant_2_0 read(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);
        String displayName = isBitClear(bits, 0) ? ValueReader.readString(in, visitedStrings) : null;
        // readList reads the count with readInt and then calls the lambda that many times, each
        // call reading one var-int id.
        List<Integer> attributes = isBitClear(bits, 1) ? ValueReader.readList(() -> ValueReader.readInt(in), in) : null;
        List<Integer> capabilities = isBitClear(bits, 2) ? ValueReader.readList(() -> ValueReader.readInt(in), in) : null;
        return new Variant_2_0(displayName, attributes, capabilities);
    }

}
