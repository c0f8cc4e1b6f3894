/*
 * Converts an exception-data event of three id-keyed maps (exceptions, stack traces and stack
 * frames) to and from the scan stream. It uses plain stack frames rather than the extended frames
 * of the failure-group layout. The instance entry points start a new string table per event and
 * delegate to statics that share it across sections. After a header byte, each map that is not
 * skipped is an int count followed by long keys in ascending order, each with its value.
 * readThrowableGroup mirrors the header tests, the section order and each value layout.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ExceptionData_1_0;
import com.torronix.scan.eventmodel.exception.Exception_3_0;
import com.torronix.scan.eventmodel.exception.StackFrame_1_0;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * record ExceptionData_1_0(
 * <br/>
 *  Map<Long, Exception_3_0> exceptions,
 * <br/>
 *  Map<Long, StackTrace_1_0> stackTraces,
 * <br/>
 *  Map<Long, StackFrame_1_0> stackFrames
 * <br/>
 * ) { ... }
 */
public class ThrowableGroupSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        writeThrowableGroup((ExceptionData_1_0) value, kout);
    }

    public void writeThrowableGroup(ExceptionData_1_0 value, ScanOutput kout) {
        writeThrowableGroup(value, kout, new HashMap<>());
    }

    public static void writeThrowableGroup(ExceptionData_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = WriteSupport.writeByte(HeaderBits.packBits(
                WriteSupport.isNonEmpty(event.exceptions),
                WriteSupport.isNonEmpty(event.stackTraces),
                WriteSupport.isNonEmpty(event.stackFrames)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            writeExceptions(event.exceptions, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            writeStackTraces(event.stackTraces, out);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            writeStackFrames(event.stackFrames, out, visitedStrings);
        }
    }

    private static void writeExceptions(Map<? extends Long, ? extends Exception_3_0> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteSupport.writeInt(values.size(), out);
        // Keys come from a sorted copy, so the output order does not depend on the map
        // implementation. For example, keys {5, 1, 3} are written as 1, 3, 5.
        for (Long k : WriteSupport.toSortedSet(values.keySet())) {
            WriteSupport.writeLong(k, out);
            ThrowableInfoSerializer.writeThrowableInfo(values.get(k), out, visitedStrings);
        }
    }

    /**
     * Each stack trace is a count and its frame ids, with no header and no string table, so stack
     * traces neither add to the table nor refer to it.
     */
    private static void writeStackTraces(Map<? extends Long, ? extends StackTrace_1_0> values, ScanOutput out) {
        WriteSupport.writeInt(values.size(), out);
        for (Long k : WriteSupport.toSortedSet(values.keySet())) {
            WriteSupport.writeLong(k, out);
            // The inner count lets the reader's readList build the frame-id list for this trace. A
            // trace with no frames writes 0 and nothing else.
            WriteSupport.writeInt(values.get(k).stackFrames.size(), out);
            for (Long frame : values.get(k).stackFrames) {
                WriteSupport.writeLong(frame, out);
            }
        }
    }

    private static void writeStackFrames(Map<? extends Long, ? extends StackFrame_1_0> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteSupport.writeInt(values.size(), out);
        for (Long k : WriteSupport.toSortedSet(values.keySet())) {
            WriteSupport.writeLong(k, out);
            // Plain frames use StackTraceElementSerializer, the same per-frame writer
            // ExceptionDataSerializer uses, so frame strings go into this event's table.
            StackTraceElementSerializer.writeFields(values.get(k), out, visitedStrings);
        }
    }

    public ExceptionData_1_0 readThrowableGroup(ScanInput kin) {
        // A new list per call pairs with the new map on the write side, so each event's string
        // references start from an empty table.
        return readThrowableGroup(kin, new ArrayList<>());
    }

    @Override
    public Object read(ScanInput kin) {
        return readThrowableGroup(kin);
    }

    public static ExceptionData_1_0 readThrowableGroup(ScanInput in, List<String> visitedStrings) {
        byte header = ReadSupport.readByte(in);
        // Skipped sections become immutable empty maps, so callers cannot add entries to them.
        Map<Long, Exception_3_0> exceptions = HeaderBits.isBitClear(header, 0) ? ReadSupport.readMap(() -> ReadSupport.readLong(in), () -> ThrowableInfoSerializer.readThrowableInfo(in, visitedStrings), in) : Collections.emptyMap();
        // Each stack trace is rebuilt into a new StackTrace_1_0 from a list of longs, the inverse
        // of the inline writer.
        Map<Long, StackTrace_1_0> stackTraces = HeaderBits.isBitClear(header, 1) ? ReadSupport.readMap(() -> ReadSupport.readLong(in), () -> new StackTrace_1_0(ReadSupport.readList(() -> ReadSupport.readLong(in), in)), in) : Collections.emptyMap();
        Map<Long, StackFrame_1_0> stackFrames = HeaderBits.isBitClear(header, 2) ? ReadSupport.readMap(() -> ReadSupport.readLong(in), () -> StackTraceElementSerializer.readFields(in, visitedStrings), in) : Collections.emptyMap();
        return new ExceptionData_1_0(
                exceptions,
                stackTraces,
                stackFrames
        );

    }
}
