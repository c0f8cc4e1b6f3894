/*
 * Encodes one exception entry as a nested part of a larger event: a class name, an optional
 * message, stack frames, integer causes, a metadata map and class-level annotations. Both methods
 * are package-private statics with no instance entry point. Callers pass in the string table of
 * the enclosing event, so strings here share that table. The layout is a header byte followed by
 * the present fields in a fixed order, with each list prefixed by an int size. readException
 * mirrors this layout and substitutes "", null or empty collections for skipped fields.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.exception.Exception_2_0;
import com.torronix.scan.eventmodel.exception.StackFrame_1_0;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Writes and reads a single {@link ExceptionData}; not a standalone serializer.
 *
 *      record ExceptionData(
 *          String className,
 *          @Nullable
 *          String message,
 *          List<SimpleStackFrame> stacktrace,
 *          List<Integer> causes,
 *          Map<String, String> metadata,
 *          List<String> classLevelAnnotations
 *      ) {...
 */
public class ExceptionDataSerializer {

    static void writeException(Exception_2_0 event, ScanOutput out, Map<String, Integer> stringRefs) {
        byte header = WriteSupport.writeByte(HeaderBits.packBits(
                WriteSupport.isNonEmpty(event.className),
                WriteSupport.isNotNull(event.message),
                WriteSupport.isNonEmpty(event.stacktrace),
                WriteSupport.isNonEmpty(event.causes),
                WriteSupport.isNonEmpty(event.metadata),
                WriteSupport.isNonEmpty(event.classLevelAnnotations)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            WriteSupport.writeString(event.className, out, stringRefs);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            WriteSupport.writeString(event.message, out, stringRefs);
        }
        // Each frame is delegated to StackTraceElementSerializer with the same table, so frame
        // strings join this exception's string sequence.
        if (HeaderBits.isBitClear(header, 2)) {
            writeStackTrace(event.stacktrace, out, stringRefs);
        }
        if (HeaderBits.isBitClear(header, 3)) {
            // Causes are plain ints with no strings, so this helper takes no table.
            writeCauses(event.causes, out);
        }
        if (HeaderBits.isBitClear(header, 4)) {
            // readException reads the map back with readNullableMap, using the same string readers
            // for key and value, so each pair must stay key first, then value.
            WriteSupport.writeMap(event.metadata, k -> WriteSupport.writeString(k, out, stringRefs), v -> WriteSupport.writeString(v, out, stringRefs), out);
        }
        if (HeaderBits.isBitClear(header, 5)) {
            writeClassLevelAnnotations(event.classLevelAnnotations, out, stringRefs);
        }
    }

    private static void writeStackTrace(List<? extends StackFrame_1_0> values, ScanOutput out, Map<String, Integer> stringRefs) {
        // The int count tells the reader how many frames follow before the next field starts.
        WriteSupport.writeInt(values.size(), out);
        for (StackFrame_1_0 value : values) {
            StackTraceElementSerializer.writeFields(value, out, stringRefs);
        }
    }

    private static void writeCauses(List<? extends Integer> values, ScanOutput out) {
        WriteSupport.writeInt(values.size(), out);
        for (Integer value : values) {
            WriteSupport.writeInt(value, out);
        }
    }

    private static void writeClassLevelAnnotations(List<? extends String> values, ScanOutput out, Map<String, Integer> stringRefs) {
        WriteSupport.writeInt(values.size(), out);
        for (String value : values) {
            WriteSupport.writeString(value, out, stringRefs);
        }
    }

    /**
     * Must receive the same table object the writer used across the enclosing event, or string
     * references read here will not line up.
     */
    static Exception_2_0 readException(ScanInput in, List<String> stringRefs) {
        byte header = ReadSupport.readByte(in);
        String className = HeaderBits.isBitClear(header, 0) ? ReadSupport.readString(in, stringRefs) : "";
        // message defaults to null while className defaults to "", which matches the isNotNull and
        // isNonEmpty checks on the write side.
        String message = HeaderBits.isBitClear(header, 1) ? ReadSupport.readString(in, stringRefs) : null;
        List<StackFrame_1_0> stacktrace = HeaderBits.isBitClear(header, 2) ? ReadSupport.readList(() -> StackTraceElementSerializer.readFields(in, stringRefs), in) : Collections.emptyList();
        List<Integer> causes = HeaderBits.isBitClear(header, 3) ? ReadSupport.readList(() -> ReadSupport.readInt(in), in) : Collections.emptyList();
        Map<String, String> metadata = HeaderBits.isBitClear(header, 4) ? ReadSupport.readNullableMap(() -> ReadSupport.readString(in, stringRefs), () -> ReadSupport.readString(in, stringRefs), in) : Collections.emptyMap();
        List<String> classLevelAnnotations = HeaderBits.isBitClear(header, 5) ? ReadSupport.readList(() -> ReadSupport.readString(in, stringRefs), in) : Collections.emptyList();
        return new Exception_2_0(
                className,
                message,
                stacktrace,
                causes,
                metadata,
                classLevelAnnotations
        );
    }

}
