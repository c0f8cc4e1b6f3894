/*
 * Extends the 1_0 styled text layout with an optional owner. The layout is one flag byte whose bit
 * 0 marks spans and bit 1 marks owner, then the spans if present, then the owner through
 * OwnerWriter. Read takes the same order and leaves either field null when its bit is set. It uses
 * the 1_0 reader for spans, so both versions share the span encoding.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.output.SbtOutputSpan_1_0;
import com.torronix.scan.eventmodel.sbt.output.SbtOutputStyledText_1_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtOutputStyledText_1_1Serializer extends AbstractKryoSerializer<SbtOutputStyledText_1_1> {

    @Override
    public void serialize(SbtOutputStyledText_1_1 value, EventOutput kout) {
        writeEvent(value, kout, new HashMap<>());
    }

    public static void writeEvent(SbtOutputStyledText_1_1 event, EventOutput out, Map<String, Integer> visitedStrings) {
        // spans
        byte flags = FieldWriter.write(
            BitFlags.of(
                FieldWriter.flag((Object) event.spans),
                // owner
                FieldWriter.flag(event.owner)
            )
            , out);
        // Spans must precede the owner, because read consumes them in that order from the same
        // stream.
        if (BitFlags.isBitClear((short)flags, 0)) {
            // spans
            writeSpans(event.spans, out, visitedStrings);
        }
        if (BitFlags.isBitClear((short)flags, 1)) {
            // owner
            OwnerWriter.write(event.owner, out);
        }
    }

    private static void writeSpans(List<? extends SbtOutputSpan_1_0> values, EventOutput out, Map<String, Integer> visitedStrings) {
        FieldWriter.write(values.size(), out);
        for (SbtOutputSpan_1_0 span : values) {
            SpanWriter.write(span, out, visitedStrings);
        }
    }

    @Override
    public SbtOutputStyledText_1_1 read(ScanInput in) {
        // A fresh list per read starts the string table empty for each event, like the map made in
        // serialize.
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        return new SbtOutputStyledText_1_1(
            BitFlags.isBitClear(flags, 0) ? SbtOutputStyledText_1_0Serializer.readSpans(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 1) ? OwnerWriter.read(in) : null);
    }
}
