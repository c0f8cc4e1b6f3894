/*
 * Encodes a stack trace as a list of frame ids rather than frames: the count, then each id through
 * writeId, read back with readLong. No strings are written, so no string table is passed.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.exception.SbtStackTrace_1_0;

import java.util.List;

public class SbtStackTraceSerializer  {

    static void writeStackTrace(SbtStackTrace_1_0 event, EventOutput out) {
        // stackFrames
        writeStackFrames(event.stackFrames, out);
    }

    private static void writeStackFrames(List<? extends Long> values, EventOutput out) {
        FieldWriter.write(values.size(), out);
        for (Long value : values) {
            FieldWriter.writeId(value, out);
        }
    }

    static SbtStackTrace_1_0 readStackTrace(ScanInput in) {
        return new SbtStackTrace_1_0(FieldReader.readList(() -> FieldReader.readLong(in), in));
    }
}
