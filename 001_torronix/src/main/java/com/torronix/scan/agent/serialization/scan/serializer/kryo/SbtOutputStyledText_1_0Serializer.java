/*
 * Encodes a styled-text event as one flag byte, followed by the span count and each span through
 * SpanWriter when bit 0 is clear. Read mirrors this and yields null spans when the bit is set. One
 * string table is threaded through every span, so strings are written and read in the same order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.output.SbtOutputSpan_1_0;
import com.torronix.scan.eventmodel.sbt.output.SbtOutputStyledText_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtOutputStyledText_1_0Serializer extends AbstractKryoSerializer<SbtOutputStyledText_1_0> {

    @Override
    public void serialize(SbtOutputStyledText_1_0 value, EventOutput kout) {
        // A new map per call scopes the string table to this one event, matching the new list that
        // read creates.
        writeEvent(value, kout, new HashMap<>());
    }

    public static void writeEvent(SbtOutputStyledText_1_0 event, EventOutput out, Map<String, Integer> visitedStrings) {
        // spans
        {
            final byte flags = FieldWriter.write(BitFlags.of(FieldWriter.flag((Object) event.spans)), out);
            if (BitFlags.isBitClear((short)flags, 0)) {
                // spans
                writeSpans(event.spans, out, visitedStrings);
            }
        }
    }

    private static void writeSpans(List<? extends SbtOutputSpan_1_0> values, EventOutput out, Map<String, Integer> visitedStrings) {
        // The count goes first so FieldReader.readList on the read side knows how many spans
        // follow.
        FieldWriter.write(values.size(), out);
        for (SbtOutputSpan_1_0 span : values) {
            SpanWriter.write(span, out, visitedStrings);
        }
    }

    @Override
    public SbtOutputStyledText_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        return new SbtOutputStyledText_1_0(BitFlags.isBitClear(flags, 0) ? readSpans(in, visitedStrings) : null);
    }

    /**
     * Package-visible so the 1_1 serializer reads spans with the identical layout.
     */
    static List<SbtOutputSpan_1_0> readSpans(ScanInput in, List<String> visitedStrings) {
        return FieldReader.readList(() -> SpanWriter.read(in, visitedStrings), in);
    }
}
