/*
 * Writes and reads a StackTrace as a count followed by that many long values, with no header byte
 * and no string table. The static package-private methods serve other serializers that embed a
 * trace inline.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readList;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeLong;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.stacktrace.StackTrace;
import java.util.List;

public class StackTraceSerializer {

    /**
     * There is no presence bit, so stackFrames must be non-null. Calling size() on a null list
     * throws a NullPointerException.
     */
    static void writeStackTrace(final StackTrace event, final ScanOutput out) {
        writeFrames(event.stackFrames, out);
    }

    /**
     * The loop unboxes each Long into a long, so a null element throws a NullPointerException. Two
     * frames, for example, are written as the count 2 and then two longs.
     */
    private static void writeFrames(final List<? extends Long> values, final ScanOutput out) {
        writeInt(values.size(), out);
        for (long value : values) {
            writeLong(value, out);
        }
    }

    static StackTrace readStackTrace(final ScanInput in) {
        List<Long> stackFrames;
        // The element reader is passed to readList, which must consume the count-prefixed layout
        // that writeFrames produces.
        stackFrames = readList(() -> ValueReader.readLong(in), in);
        return new StackTrace(stackFrames);
    }
}
