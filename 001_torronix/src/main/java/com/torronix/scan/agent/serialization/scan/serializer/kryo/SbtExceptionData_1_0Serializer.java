/*
 * Writes three id-keyed maps one after another: exceptions, stack traces, then stack frames. The
 * reader rebuilds them in that same order. Exceptions and frames share one string table for each
 * event, while stack traces are handled by SbtStackTraceSerializer without one. Each exception
 * carries a flag byte for its optional parts and always carries its stack trace id.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.exception.SbtExceptionData_1_0;
import com.torronix.scan.eventmodel.sbt.exception.SbtException_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The exceptions, stack traces and stack frames of the build, each a map by id; the three maps
 * must be non-null. Traces and causes refer to the others by id.
 */
public class SbtExceptionData_1_0Serializer extends AbstractKryoSerializer<SbtExceptionData_1_0> {

    @Override
    public void serialize(SbtExceptionData_1_0 value, EventOutput out) {
        // Shared by the exception and stack frame writers, so the strings from exceptions are
        // entered before those from frames; changing the order of the maps would change the table
        // the reader builds.
        Map<String, Integer> visitedStrings = new HashMap<>();
        FieldWriter.writeMap(value.exceptions, id -> FieldWriter.write(id.longValue(), out), e -> writeException(e, out, visitedStrings), out);
        // Stack traces get no string table, so they never add to or look up visitedStrings.
        FieldWriter.writeMap(value.stackTraces, id -> FieldWriter.write(id.longValue(), out), t -> SbtStackTraceSerializer.writeStackTrace(t, out), out);
        // Frames come last and can use strings first seen in exception class names or messages.
        FieldWriter.writeMap(value.stackFrames, id -> FieldWriter.write(id.longValue(), out), f -> SbtStackFrameSerializer.writeStackFrame(f, out, visitedStrings), out);
    }

    @Override
    public SbtExceptionData_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        // The three maps are read in write order; Java evaluates these arguments left to right,
        // which keeps the exception strings ahead of the frame strings in visitedStrings.
        return new SbtExceptionData_1_0(
            FieldReader.readNullableMap(() -> FieldReader.readLongValue(in), () -> readException(in, visitedStrings), in),
            FieldReader.readNullableMap(() -> FieldReader.readLongValue(in), () -> SbtStackTraceSerializer.readStackTrace(in), in),
            FieldReader.readNullableMap(() -> FieldReader.readLongValue(in), () -> SbtStackFrameSerializer.readStackFrame(in, visitedStrings), in));
    }

    /**
     * Bits 0 to 2 mark className, message and causes; stackTrace, an id, is always written.
     */
    private static void writeException(SbtException_1_0 e, EventOutput out, Map<String, Integer> visitedStrings) {
        byte flags = FieldWriter.write(BitFlags.of(
            FieldWriter.flag((Object) e.className),
            FieldWriter.flag((Object) e.message),
            FieldWriter.flag((Object) e.causes)
        ), out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(e.className, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            FieldWriter.writeString(e.message, out, visitedStrings);
        }
        // Written between message and causes whatever the flags say, so readException reads a long
        // in the same slot.
        FieldWriter.write(e.stackTrace, out);
        if (BitFlags.isBitClear(flags, 2)) {
            // Each cause is the id of another exception, written as a long.
            FieldWriter.writeList(e.causes, id -> FieldWriter.write(id.longValue(), out), out);
        }
    }

    /**
     * Reads the flag byte, then className and message only if present, then the stack trace id,
     * which is always there, then causes only if present.
     */
    private static SbtException_1_0 readException(ScanInput in, List<String> visitedStrings) {
        byte flags = FieldReader.readByte(in);
        return new SbtException_1_0(
            BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readString(in, visitedStrings) : null,
            FieldReader.readLongValue(in),
            BitFlags.isBitClear(flags, 2) ? FieldReader.readNullableList(() -> FieldReader.readLongValue(in), in) : null);
    }
}
