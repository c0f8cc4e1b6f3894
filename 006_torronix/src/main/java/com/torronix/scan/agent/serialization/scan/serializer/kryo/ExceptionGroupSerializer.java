/*
 * Serializes an ExceptionGroup, which bundles three maps keyed by long id: exceptions, stack
 * traces and stack frames. A header byte records which maps are non-empty. Each map that follows
 * is a size and then key-value pairs in ascending key order, with values encoded by
 * ExceptionSerializer, StackTraceSerializer and StackFrameSerializer. readFields tests the same
 * header bits in the same order and substitutes an immutable empty map for any map that was
 * skipped. One string table, created per event by write or readTyped, is threaded through both the
 * exception and the frame encodings.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.ExceptionGroup;
import com.torronix.scan.model.event.exception.Exception;
import com.torronix.scan.model.event.stacktrace.StackFrame;
import com.torronix.scan.model.event.stacktrace.StackTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionGroupSerializer extends BaseEventSerializer {

    public ExceptionGroup readTyped(ScanInput kin) {
        return readFields(kin, new ArrayList<String>());
    }

    public void write(ExceptionGroup value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<String, Integer>());
    }

    /**
     * An empty map leaves nothing on the stream beyond its header bit and reads back as
     * Collections.emptyMap(). The bit order (exceptions, traces, frames) is fixed, and readFields
     * depends on it.
     */
    public static void writeFields(ExceptionGroup event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = WriteUtil.writeByte(HeaderBits.packBits(
                WriteUtil.isNonEmpty(event.exceptions),
                WriteUtil.isNonEmpty(event.stackTraces),
                WriteUtil.isNonEmpty(event.stackFrames)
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

    private static void writeExceptions(Map<? extends Long, ? extends Exception> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteUtil.writeInt(values.size(), out);
        // Keys are emitted in sorted order rather than the map's iteration order, so equal groups
        // give equal bytes. For example, keys {7, 2} write 2 then 7.
        for (Long k : WriteUtil.toSortedSet(values.keySet())) {
            WriteUtil.writeLong(k, out);
            ExceptionSerializer.write(values.get(k), out, visitedStrings);
        }
    }

    /**
     * StackTraceSerializer.writeStackTrace is called without the string table, so stack-trace
     * content shares no string state with exceptions and frames. readFields mirrors this with
     * readStackTrace(in).
     */
    private static void writeStackTraces(Map<? extends Long, ? extends StackTrace> values, ScanOutput out) {
        WriteUtil.writeInt(values.size(), out);
        for (Long k : WriteUtil.toSortedSet(values.keySet())) {
            WriteUtil.writeLong(k, out);
            StackTraceSerializer.writeStackTrace(values.get(k), out);
        }
    }

    private static void writeStackFrames(Map<? extends Long, ? extends StackFrame> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteUtil.writeInt(values.size(), out);
        for (Long k : WriteUtil.toSortedSet(values.keySet())) {
            WriteUtil.writeLong(k, out);
            StackFrameSerializer.writeFields(values.get(k), out, visitedStrings);
        }
    }

    public static ExceptionGroup readFields(final ScanInput in, final List<String> visitedStrings) {
        byte header = ReadUtil.readHeader(in);
        // The three maps must be read in the order written. Reading stack traces before exceptions
        // would misparse every following byte, because each entry is only a long key plus its
        // value's encoding with no separators.
        Map<Long, Exception> exceptions = HeaderBits.isBitClear(header, 0)
                ? ReadUtil.readMap(() -> ReadUtil.readLong(in), () -> ExceptionSerializer.read(in, visitedStrings), in)
                : Collections.<Long, Exception>emptyMap();
        Map<Long, StackTrace> stackTraces = HeaderBits.isBitClear(header, 1)
                ? ReadUtil.readMap(() -> ReadUtil.readLong(in), () -> StackTraceSerializer.readStackTrace(in), in)
                : Collections.<Long, StackTrace>emptyMap();
        Map<Long, StackFrame> stackFrames = HeaderBits.isBitClear(header, 2)
                ? ReadUtil.readMap(() -> ReadUtil.readLong(in), () -> StackFrameSerializer.readFields(in, visitedStrings), in)
                : Collections.<Long, StackFrame>emptyMap();
        return new ExceptionGroup(exceptions, stackTraces, stackFrames);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        write((ExceptionGroup) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
