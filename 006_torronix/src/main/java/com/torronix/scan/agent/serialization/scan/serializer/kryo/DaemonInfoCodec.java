/*
 * Turns a daemon state event into bytes and back. The static writeEvent and readEvent hold the
 * format. The instance methods and the Object-typed write and read wrap them with a fresh, empty
 * string table for BaseEventSerializer callers. Fields carry no tags, so writer and reader must
 * test bits 0 to 3 in the same order, or every later value shifts.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.DaemonState_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Codec for DaemonState_1_0, with a header byte of four presence bits. Every field is numeric;
 * zero values are omitted and decode as 0.
 */
public class DaemonInfoCodec extends BaseEventSerializer {
    /**
     * Starts from an empty string list; every field here is numeric, so the list goes unused.
     */
    public DaemonState_1_0 readEvent(ScanInput i) {
        return readEvent(i, new ArrayList<>());
    }

    public void writeEvent(DaemonState_1_0 v, ScanOutput o) {
        writeEvent(v, o, new HashMap<>());
    }

    public static void writeEvent(DaemonState_1_0 ev, ScanOutput o, Map<String, Integer> ss) {
        // The byte returned by writeByte is what gets tested below, so the body always agrees with
        // the header just emitted; an event whose only nonzero field is buildNumber = 5 becomes
        // the header followed by a single int.
        byte b = ValueWriter.writeByte(HeaderBits.packBits(ValueWriter.isNonZero(ev.startTime), ValueWriter.isNonZero(ev.buildNumber), ValueWriter.isNonZero(ev.numberOfRunningDaemons), ValueWriter.isNonZero(ev.idleTimeout)), o);
        if(HeaderBits.isBitClear(b, 0)) {
            ValueWriter.writeLongValue(ev.startTime, o);
        }
        if(HeaderBits.isBitClear(b, 1)) {
            ValueWriter.writeInt(ev.buildNumber, o);
        }
        if(HeaderBits.isBitClear(b, 2)) {
            ValueWriter.writeInt(ev.numberOfRunningDaemons, o);
        }
        if(HeaderBits.isBitClear(b, 3)) {
            ValueWriter.writeLongValue(ev.idleTimeout, o);
        }
    }

    /**
     * Reads run in the writer's order, startTime then buildNumber, numberOfRunningDaemons and
     * idleTimeout, each consumed only when its bit is clear.
     */
    public static DaemonState_1_0 readEvent(ScanInput i, List<String> ss) {
        byte b = ValueReader.readByte(i);
        long startTime = HeaderBits.isBitClear(b, 0) ? ValueReader.readLongValue(i) : 0L;
        int buildNumber = HeaderBits.isBitClear(b, 1) ? ValueReader.readInt(i) : 0;
        int numberOfRunningDaemons = HeaderBits.isBitClear(b, 2) ? ValueReader.readInt(i) : 0;
        long idleTimeout = HeaderBits.isBitClear(b, 3) ? ValueReader.readLongValue(i) : 0L;
        return new DaemonState_1_0(startTime, buildNumber, numberOfRunningDaemons, idleTimeout);
    }

    @Override
    public void write(Object v, ScanOutput o) {
        // A value that is not a DaemonState_1_0 throws ClassCastException here, before anything is
        // written.
        writeEvent((DaemonState_1_0) v, o);
    }

    @Override
    public Object read(ScanInput i) {
        return readEvent(i);
    }
}
