/*
 * Encodes an Attribute_1_0 as a one-byte header, bit 0 for name and bit 1 for value, followed by
 * only the fields whose bit is clear. Strings go through the caller's table, so the writer's map
 * and the reader's list must be the ones used for the rest of the same payload and be fed in the
 * same order, or string back-references resolve to the wrong entry.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.Attribute_1_0;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeString;

/**
 * Writes one header byte, then the name and the value when present, through the shared string
 * table. An absent one reads back as null.
 */
public class AttributeCodec {

    static void write(Attribute_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte bits = writeByte(packBits(isNotNull(event.name), isNotNull(event.value)), out);
        // Name is tested and written before value, the same order read consumes them.
        if (isBitClear(bits, 0)) {
            writeString(event.name, out, visitedStrings);
        }
        if (isBitClear(bits, 1)) {
            writeString(event.value, out, visitedStrings);
        }
    }

    static Attribute_1_0 read(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);
        // A set bit means nothing was written for the field, so it comes back null without
        // consuming bytes.
        String name = isBitClear(bits, 0) ? ValueReader.readString(in, visitedStrings) : null;
        String value = isBitClear(bits, 1) ? ValueReader.readString(in, visitedStrings) : null;
        return new Attribute_1_0(name, value);
    }

}
