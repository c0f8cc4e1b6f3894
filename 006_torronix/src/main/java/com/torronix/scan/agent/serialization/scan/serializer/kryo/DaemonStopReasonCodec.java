/*
 * Serializes an unhealthy-daemon event that holds only a reason string, with no header byte. The
 * reason is written and read directly through the string table passed to the static methods.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.DaemonUnhealthy_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaemonStopReasonCodec extends BaseEventSerializer {
    public DaemonUnhealthy_1_0 readEvent(ScanInput i) {
        return readEvent(i, new ArrayList<>());
    }

    public void writeEvent(DaemonUnhealthy_1_0 v, ScanOutput o) {
        writeEvent(v, o, new HashMap<>());
    }

    /**
     * No presence bit guards the reason, so the encoded event begins directly with the string.
     */
    public static void writeEvent(DaemonUnhealthy_1_0 ev, ScanOutput o, Map<String, Integer> ss) {
        ValueWriter.writeString(ev.reason, o, ss);
    }

    /**
     * Pairs with the one-argument writeEvent, which likewise starts from an empty map, so both
     * sides begin with matching empty string state.
     */
    public static DaemonUnhealthy_1_0 readEvent(ScanInput i, List<String> ss) {
        String reason = ValueReader.readString(i, ss);
        return new DaemonUnhealthy_1_0(reason);
    }

    @Override
    public void write(Object v, ScanOutput o) {
        writeEvent((DaemonUnhealthy_1_0) v, o);
    }

    @Override
    public Object read(ScanInput i) {
        return readEvent(i);
    }
}
