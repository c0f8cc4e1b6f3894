/*
 * Encodes a deprecated-usage event as a header byte of four presence bits followed by the present
 * fields. The owner reference is nested inside through PluginReferenceCodec. The same string table
 * ss is handed to the nested codec, so strings in the owner and in contextualAdvice share one
 * table within an event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.DeprecatedUsage_1_0;
import com.torronix.scan.eventmodel.deprecation.DeprecatedUsageOwnerRef_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeprecationWarningCodec extends BaseEventSerializer {
    public DeprecatedUsage_1_0 readEvent(ScanInput i) {
        return readEvent(i, new ArrayList<>());
    }

    public void writeEvent(DeprecatedUsage_1_0 v, ScanOutput o) {
        writeEvent(v, o, new HashMap<>());
    }

    public static void writeEvent(DeprecatedUsage_1_0 ev, ScanOutput o, Map<String, Integer> ss) {
        // notice is dropped when zero, while stackTrace is dropped only when null, so a stackTrace
        // of 0 is still written.
        byte b = ValueWriter.writeByte(HeaderBits.packBits(ValueWriter.isNonZero(ev.notice), ValueWriter.isNotNull(ev.stackTrace), ValueWriter.isNotNull(ev.contextualAdvice), ValueWriter.isNotNull(ev.owner)), o);
        if(HeaderBits.isBitClear(b, 0)) {
            ValueWriter.writeLong(ev.notice, o);
        }
        if(HeaderBits.isBitClear(b, 1)) {
            ValueWriter.writeLong(ev.stackTrace, o);
        }
        if(HeaderBits.isBitClear(b, 2)) {
            ValueWriter.writeString(ev.contextualAdvice, o, ss);
        }
        if(HeaderBits.isBitClear(b, 3)) {
            // The nested owner writes its own header byte and fields, so the outer bit 3 only says
            // whether that block follows at all.
            PluginReferenceCodec.writeEvent(ev.owner, o, ss);
        }
    }

    public static DeprecatedUsage_1_0 readEvent(ScanInput i, List<String> ss) {
        byte b = ValueReader.readByte(i);
        long notice = HeaderBits.isBitClear(b, 0) ? ValueReader.readLong(i) : 0L;
        // stackTrace stays a boxed Long so an absent value reads back as null, unlike notice,
        // which reads back as 0.
        Long stackTrace = HeaderBits.isBitClear(b, 1) ? ValueReader.readLong(i) : null;
        String contextualAdvice = HeaderBits.isBitClear(b, 2) ? ValueReader.readString(i, ss) : null;
        DeprecatedUsageOwnerRef_1_0 owner = HeaderBits.isBitClear(b, 3) ? PluginReferenceCodec.readEvent(i, ss) : null;
        return new DeprecatedUsage_1_0(notice, stackTrace, contextualAdvice, owner);
    }

    @Override
    public void write(Object v, ScanOutput o) {
        writeEvent((DeprecatedUsage_1_0) v, o);
    }

    @Override
    public Object read(ScanInput i) {
        return readEvent(i);
    }
}
