/*
 * Encodes a daemon state event that adds a nullable singleUse flag to four numeric fields. It uses
 * one header byte of five presence bits, then the present values in bit order. The static
 * writeEvent and readEvent hold the format; the instance methods and the Object-typed write and
 * read wrap them with an empty string table, which this event never consults.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.DaemonState_1_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaemonSessionCodec extends BaseEventSerializer {
    public DaemonState_1_1 readEvent(ScanInput i) {
        return readEvent(i, new ArrayList<>());
    }

    public void writeEvent(DaemonState_1_1 v, ScanOutput o) {
        writeEvent(v, o, new HashMap<>());
    }

    public static void writeEvent(DaemonState_1_1 ev, ScanOutput o, Map<String, Integer> ss) {
        // Unlike the numeric fields, singleUse is guarded by a null check, so false is still
        // written as a value and only null is dropped.
        byte b = ValueWriter.writeByte(HeaderBits.packBits(ValueWriter.isNonZero(ev.startTime), ValueWriter.isNonZero(ev.buildNumber), ValueWriter.isNonZero(ev.numberOfRunningDaemons), ValueWriter.isNonZero(ev.idleTimeout), ValueWriter.isNotNull(ev.singleUse)), o);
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
        if(HeaderBits.isBitClear(b, 4)) {
            ValueWriter.writeBoolean(ev.singleUse, o);
        }
    }

    public static DaemonState_1_1 readEvent(ScanInput i, List<String> ss) {
        byte b = ValueReader.readByte(i);
        long startTime = HeaderBits.isBitClear(b, 0) ? ValueReader.readLongValue(i) : 0L;
        int buildNumber = HeaderBits.isBitClear(b, 1) ? ValueReader.readInt(i) : 0;
        int numberOfRunningDaemons = HeaderBits.isBitClear(b, 2) ? ValueReader.readInt(i) : 0;
        long idleTimeout = HeaderBits.isBitClear(b, 3) ? ValueReader.readLongValue(i) : 0L;
        // An absent singleUse decodes as null rather than false, so null, written false and
        // written true stay three distinct outcomes.
        Boolean singleUse = HeaderBits.isBitClear(b, 4) ? i.readBoolean() : null;
        return new DaemonState_1_1(startTime, buildNumber, numberOfRunningDaemons, idleTimeout, singleUse);
    }

    @Override
    public void write(Object v, ScanOutput o) {
        // A value of any other type throws ClassCastException before the header is written.
        writeEvent((DaemonState_1_1) v, o);
    }

    @Override
    public Object read(ScanInput i) {
        return readEvent(i);
    }
}
