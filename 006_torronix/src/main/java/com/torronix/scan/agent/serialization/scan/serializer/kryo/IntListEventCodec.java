/*
 * Encodes a dependency edge with Integer ids and three optional Integer lists as one header byte
 * plus a payload. Seven flags are packed: six mark a present field, and the seventh carries the
 * constraint boolean itself, leaving one spare bit in the byte. Present scalars are written as
 * ints and each present list as an int count followed by that many ints. read consumes them in the
 * same order and uses null for any absent field.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_3_0;
import java.util.List;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isTrue;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;

public class IntListEventCodec {

    static void write(ComponentDependency_3_0 event, ScanOutput out) {
        byte bits = writeByte(packBits(isNotNull(event.requested), isNotNull(event.to), isNotNull(event.attempted), isNotNull(event.attemptedReasons), isNotNull(event.attributes), isNotNull(event.capabilities), isTrue(event.constraint)), out);

        // A byte holds at most eight flags, so adding more than one further field needs a
        // different header layout.
        if (isBitClear(bits, 0)) writeInt(event.requested, out);
        if (isBitClear(bits, 1)) writeInt(event.to, out);
        if (isBitClear(bits, 2)) writeInt(event.attempted, out);
        // Presence is tested with isNotNull, so an empty list is still written as a count of 0 and
        // stays distinguishable from an omitted one.
        if (isBitClear(bits, 3)) writeAttemptedReasons(event.attemptedReasons, out);
        if (isBitClear(bits, 4)) writeAttributes(event.attributes, out);
        if (isBitClear(bits, 5)) writeCapabilities(event.capabilities, out);
    }

    /**
     * Writes the size, then each element: [3, 8] becomes 2, 3, 8, the layout read expects from
     * ValueReader.readList. The three list writers share this layout.
     */
    private static void writeAttemptedReasons(List<? extends Integer> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (int value : values) {
            writeInt(value, out);
        }
    }

    private static void writeAttributes(List<? extends Integer> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (int value : values) {
            writeInt(value, out);
        }
    }

    private static void writeCapabilities(List<? extends Integer> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (int value : values) {
            writeInt(value, out);
        }
    }

    static ComponentDependency_3_0 read(ScanInput in) {
        byte bits = ValueReader.readByte(in);
        Integer requested = isBitClear(bits, 0) ? ValueReader.readInt(in) : null;
        Integer to = isBitClear(bits, 1) ? ValueReader.readInt(in) : null;
        Integer attempted = isBitClear(bits, 2) ? ValueReader.readInt(in) : null;
        List<Integer> attemptedReasons = isBitClear(bits, 3) ? ValueReader.readList(() -> ValueReader.readInt(in), in) : null;
        List<Integer> attributes = isBitClear(bits, 4) ? ValueReader.readList(() -> ValueReader.readInt(in), in) : null;
        List<Integer> capabilities = isBitClear(bits, 5) ? ValueReader.readList(() -> ValueReader.readInt(in), in) : null;
        // constraint has no payload; its value comes from bit 6 alone.
        boolean constraint = isBitClear(bits, 6);
        return new ComponentDependency_3_0(requested, to, attempted, attemptedReasons, attributes, capabilities, constraint);
    }

}
