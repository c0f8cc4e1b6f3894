/*
 * Encodes deprecation trace data as two maps keyed by long ids. Stack trace values go through
 * StackFramesSerializer, and stack frame values go through ExtendedStackTraceElementSerializer
 * together with the string table. A header byte says which map bodies follow; each body is an int
 * count and then key/value pairs in ascending key order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.DeprecatedUsageTraceData_1_0;
import com.torronix.scan.eventmodel.exception.StackFrame_1_1;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StackTraceBundleCodec extends BaseEventSerializer {
    public DeprecatedUsageTraceData_1_0 readEvent(ScanInput i) {
        return readEvent(i, new ArrayList<>());
    }

    public void writeEvent(DeprecatedUsageTraceData_1_0 v, ScanOutput o) {
        writeEvent(v, o, new HashMap<>());
    }

    public static void writeEvent(DeprecatedUsageTraceData_1_0 ev, ScanOutput o, Map<String, Integer> ss) {
        // The two maps are tested differently: stackTraces is omitted only when null, so an empty
        // map is still written as count 0, while stackFrames is omitted when empty.
        byte b = ValueWriter.writeByte(HeaderBits.packBits(ValueWriter.isNotNull(ev.stackTraces), ValueWriter.isNonEmpty(ev.stackFrames)), o);
        if(HeaderBits.isBitClear(b, 0)) {
            writeStackTraces(ev.stackTraces, o);
        }
        if(HeaderBits.isBitClear(b, 1)) {
            writeStackFrames(ev.stackFrames, o, ss);
        }
    }

    private static void writeStackTraces(Map<? extends Long, ? extends StackTrace_1_0> c, ScanOutput o) {
        ValueWriter.writeInt(c.size(), o);
        // Keys are sorted before writing, so the output order does not depend on the map's own
        // iteration order.
        for (Long k : ValueWriter.toSortedSet(c.keySet())) {
            ValueWriter.writeLong(k, o);
            StackFramesSerializer.write(c.get(k), o);
        }
    }

    private static void writeStackFrames(Map<? extends Long, ? extends StackFrame_1_1> c, ScanOutput o, Map<String, Integer> ss) {
        ValueWriter.writeInt(c.size(), o);
        for (Long k : ValueWriter.toSortedSet(c.keySet())) {
            ValueWriter.writeLong(k, o);
            // Only frame values receive the string table, so strings inside frames share it with
            // the rest of the event, while trace values are written without it.
            ExtendedStackTraceElementSerializer.writeFields(c.get(k), o, ss);
        }
    }

    public static DeprecatedUsageTraceData_1_0 readEvent(ScanInput i, List<String> ss) {
        byte b = ValueReader.readByte(i);
        // An absent stackTraces decodes as null but an absent stackFrames as an empty map,
        // matching the two writer tests.
        Map<Long, StackTrace_1_0> stackTraces = HeaderBits.isBitClear(b, 0) ? ValueReader.readMap(() -> ValueReader.readLong(i), () -> StackFramesSerializer.read(i), i) : null;
        Map<Long, StackFrame_1_1> stackFrames = HeaderBits.isBitClear(b, 1) ? ValueReader.readMap(() -> ValueReader.readLong(i), () -> ExtendedStackTraceElementSerializer.readFields(i, ss), i) : Collections.emptyMap();
        return new DeprecatedUsageTraceData_1_0(stackTraces, stackFrames);
    }

    @Override
    public void write(Object v, ScanOutput o) {
        writeEvent((DeprecatedUsageTraceData_1_0) v, o);
    }

    @Override
    public Object read(ScanInput i) {
        return readEvent(i);
    }
}
