/*
 * Converts an exception-data event made of three id-keyed maps (exceptions, stack traces and stack
 * frames) to and from the scan stream. The instance entry points start a new string table and
 * delegate to statics that share it across all three sections. After a header byte, each map that
 * is not skipped is written as an int count, then key/value pairs in ascending key order. Values
 * go to ThrowableInfoSerializer, StackFramesSerializer or ExtendedStackTraceElementSerializer.
 * readFailureGroup mirrors the header tests, the section order and those same serializers.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ExceptionData_1_1;
import com.torronix.scan.eventmodel.exception.Exception_3_0;
import com.torronix.scan.eventmodel.exception.StackFrame_1_1;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * record ExceptionData_1_1(
 * <br/>
 *  Map<Long, Exception_3_0> exceptions,
 * <br/>
 *  Map<Long, StackTrace_1_0> stackTraces,
 * <br/>
 *  Map<Long, StackFrame_1_1> stackFrames
 * <br/>
 * ) { ... }
 */
public class FailureGroupSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        writeFailureGroup((ExceptionData_1_1) value, kout);
    }

    public void writeFailureGroup(ExceptionData_1_1 value, ScanOutput kout) {
        writeFailureGroup(value, kout, new HashMap<>());
    }

    public static void writeFailureGroup(ExceptionData_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = WriteSupport.writeByte(HeaderBits.packBits(
                WriteSupport.isNonEmpty(event.exceptions),
                WriteSupport.isNonEmpty(event.stackTraces),
                WriteSupport.isNonEmpty(event.stackFrames)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            writeExceptions(event.exceptions, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            // Stack traces are written without the string table, so they neither add to it nor
            // read from it.
            writeStackTraces(event.stackTraces, out);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            writeStackFrames((Map<? extends Long, ? extends StackFrame_1_1>) event.stackFrames, out, visitedStrings);
        }
    }

    private static void writeExceptions(Map<? extends Long, ? extends Exception_3_0> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteSupport.writeInt(values.size(), out);
        // Iterating a sorted copy of the keys makes the bytes independent of the map's own
        // iteration order. For keys {7, 2}, the entry for 2 is written first.
        for (Long k : WriteSupport.toSortedSet(values.keySet())) {
            WriteSupport.writeLong(k, out);
            ThrowableInfoSerializer.writeThrowableInfo(values.get(k), out, visitedStrings);
        }
    }

    private static void writeStackTraces(Map<? extends Long, ? extends StackTrace_1_0> values, ScanOutput out) {
        WriteSupport.writeInt(values.size(), out);
        for (Long k : WriteSupport.toSortedSet(values.keySet())) {
            WriteSupport.writeLong(k, out);
            StackFramesSerializer.write(values.get(k), out);
        }
    }

    /**
     * Unlike ThrowableGroupSerializer, frames here are StackFrame_1_1 values written with
     * ExtendedStackTraceElementSerializer. readFailureGroup must use the same serializer.
     */
    private static void writeStackFrames(Map<? extends Long, ? extends StackFrame_1_1> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The count is the map size and each key is then written once, so reader and writer agree
        // on how many entries follow.
        WriteSupport.writeInt(values.size(), out);
        for (Long k : WriteSupport.toSortedSet(values.keySet())) {
            WriteSupport.writeLong(k, out);
            ExtendedStackTraceElementSerializer.writeFields(values.get(k), out, visitedStrings);
        }
    }

    /**
     * A new table per event means string references in this event start from an empty table.
     */
    public ExceptionData_1_1 readFailureGroup(ScanInput kin) {
        return readFailureGroup(kin, new ArrayList<>());
    }

    @Override
    public Object read(ScanInput kin) {
        return readFailureGroup(kin);
    }

    public static ExceptionData_1_1 readFailureGroup(ScanInput in, List<String> visitedStrings) {
        byte header = ReadSupport.readByte(in);
        // readMap gets a key supplier and a value supplier, so each entry is read as a long key
        // and then its body, matching the writer's pairs. A skipped section becomes an immutable
        // empty map.
        Map<Long, Exception_3_0> exceptions = HeaderBits.isBitClear(header, 0) ? ReadSupport.readMap(() -> ReadSupport.readLong(in), () -> ThrowableInfoSerializer.readThrowableInfo(in, visitedStrings), in) : Collections.emptyMap();
        Map<Long, StackTrace_1_0> stackTraces = HeaderBits.isBitClear(header, 1) ? ReadSupport.readMap(() -> ReadSupport.readLong(in), () -> StackFramesSerializer.read(in), in) : Collections.emptyMap();
        Map<Long, StackFrame_1_1> stackFrames = HeaderBits.isBitClear(header, 2) ? ReadSupport.readMap(() -> ReadSupport.readLong(in), () -> ExtendedStackTraceElementSerializer.readFields(in, visitedStrings), in) : Collections.emptyMap();
        return new ExceptionData_1_1(
                exceptions,
                stackTraces,
                stackFrames
        );

    }
}
