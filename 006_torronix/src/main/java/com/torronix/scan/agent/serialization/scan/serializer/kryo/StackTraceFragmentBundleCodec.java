/*
 * Encodes deprecation trace data made of two long-keyed maps, stack trace fragments and stack
 * frames, behind a header byte with one presence bit per map. Each present map is written as an
 * int count followed by its entries in ascending key order. Trace values go through
 * StackFramesSerializer, and frame values go through ExtendedStackTraceElementSerializer with the
 * string table ss.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.DeprecatedUsageTraceData_1_1;
import com.torronix.scan.eventmodel.exception.StackFrame_1_1;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StackTraceFragmentBundleCodec extends BaseEventSerializer {
    public DeprecatedUsageTraceData_1_1 readEvent(ScanInput i) {
        return readEvent(i, new ArrayList<>());
    }

    public void writeEvent(DeprecatedUsageTraceData_1_1 v, ScanOutput o) {
        writeEvent(v, o, new HashMap<>());
    }

    public static void writeEvent(DeprecatedUsageTraceData_1_1 ev, ScanOutput o, Map<String, Integer> ss) {
        // Both maps use the emptiness test, so an event with no fragments and no frames encodes as
        // the header byte alone.
        byte b = ValueWriter.writeByte(HeaderBits.packBits(ValueWriter.isNonEmpty(ev.stackTraceFragments), ValueWriter.isNonEmpty(ev.stackFrames)), o);
        if(HeaderBits.isBitClear(b, 0)) {
            writeStackTraceFragments(ev.stackTraceFragments, o);
        }
        if(HeaderBits.isBitClear(b, 1)) {
            writeStackFrames(ev.stackFrames, o, ss);
        }
    }

    private static void writeStackTraceFragments(Map<? extends Long, ? extends StackTrace_1_0> c, ScanOutput o) {
        ValueWriter.writeInt(c.size(), o);
        // Iterating the sorted key set keeps output independent of map order; c.get(k) then
        // fetches each value, so keys {9, 2} write 2 and its trace before 9.
        for (Long k : ValueWriter.toSortedSet(c.keySet())) {
            ValueWriter.writeLong(k, o);
            StackFramesSerializer.write(c.get(k), o);
        }
    }

    private static void writeStackFrames(Map<? extends Long, ? extends StackFrame_1_1> c, ScanOutput o, Map<String, Integer> ss) {
        ValueWriter.writeInt(c.size(), o);
        for (Long k : ValueWriter.toSortedSet(c.keySet())) {
            ValueWriter.writeLong(k, o);
            ExtendedStackTraceElementSerializer.writeFields(c.get(k), o, ss);
        }
    }

    /**
     * Reads fragments before frames, the same order as bits 0 and 1 in the writer.
     */
    public static DeprecatedUsageTraceData_1_1 readEvent(ScanInput i, List<String> ss) {
        byte b = ValueReader.readByte(i);
        // Absent maps read as Collections.emptyMap(), which is immutable and rejects modification
        // of the decoded event's maps.
        Map<Long, StackTrace_1_0> stackTraceFragments = HeaderBits.isBitClear(b, 0) ? ValueReader.readMap(() -> ValueReader.readLong(i), () -> StackFramesSerializer.read(i), i) : Collections.emptyMap();
        Map<Long, StackFrame_1_1> stackFrames = HeaderBits.isBitClear(b, 1) ? ValueReader.readMap(() -> ValueReader.readLong(i), () -> ExtendedStackTraceElementSerializer.readFields(i, ss), i) : Collections.emptyMap();
        return new DeprecatedUsageTraceData_1_1(stackTraceFragments, stackFrames);
    }

    @Override
    public void write(Object v, ScanOutput o) {
        writeEvent((DeprecatedUsageTraceData_1_1) v, o);
    }

    @Override
    public Object read(ScanInput i) {
        return readEvent(i);
    }
}
