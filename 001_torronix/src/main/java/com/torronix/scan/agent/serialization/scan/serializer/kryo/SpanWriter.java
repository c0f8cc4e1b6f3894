package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.sbt.output.SbtOutputSpan_1_0;

import java.util.List;
import java.util.Map;

/**
 * Writes one span of styled output, its text, which must be non-null, and reads it back.
 */
final class SpanWriter {

    static void write(SbtOutputSpan_1_0 span, ScanOutput out, Map<String, Integer> visitedStrings) {
        FieldWriter.writeString(span.text, out, visitedStrings);
    }

    static SbtOutputSpan_1_0 read(ScanInput in, List<String> visitedStrings) {
        return new SbtOutputSpan_1_0(FieldReader.readString(in, visitedStrings));
    }

    private SpanWriter() {
    }
}
