/*
 * Converts a deprecated-usage event to and from the scan stream. The event holds a notice value, a
 * list of stack trace fragment ids, optional contextual advice and an optional owner reference.
 * The instance entry points create a new string table and delegate to statics, which pass that
 * table on to PluginReferenceCodec for the owner. A header byte is followed only by the fields
 * whose bit is clear, in declaration order. readEvent reads the same byte and fills skipped fields
 * with 0, an empty list or null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.DeprecatedUsage_1_1;
import com.torronix.scan.eventmodel.deprecation.DeprecatedUsageOwnerRef_1_0;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * record DeprecatedUsage_1_1(
 *  long notice,
 *  List<Long> stackTraceFragments,
 *  String contextualAdvice,
 *  DeprecatedUsageOwnerRef_1_0 owner) {
 * }
 */
public class ProblemEventSerializer extends BaseEventSerializer {

    /**
     * Untyped entry point; a value that is not a DeprecatedUsage_1_1 fails the cast with
     * ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((DeprecatedUsage_1_1) value, kout);
    }

    public void writeEvent(DeprecatedUsage_1_1 value, ScanOutput kout) {
        writeEvent(value, kout, new HashMap<>());
    }

    public static void writeEvent(DeprecatedUsage_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The header byte records which of the following fields are written
        byte header = WriteSupport.writeByte(HeaderBits.packBits(
                WriteSupport.isNonZero(event.notice),
                WriteSupport.isNonEmpty(event.stackTraceFragments),
                WriteSupport.isNotNull(event.contextualAdvice),
                WriteSupport.isNotNull(event.owner)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            WriteSupport.writeLong(event.notice, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            // Fragments carry no strings, so this helper takes no table.
            writeStackTraceFragments(event.stackTraceFragments, out);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            WriteSupport.writeString(event.contextualAdvice, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 3)) {
            // The owner is written inline with this event's table, so the reader must decode it at
            // exactly this position, after contextualAdvice.
            PluginReferenceCodec.writeEvent(event.owner, out, visitedStrings);
        }
    }

    private static void writeStackTraceFragments(List<? extends Long> values, ScanOutput out) {
        // The list size comes before the longs; readEvent reads them back with readList over
        // readLong.
        WriteSupport.writeInt(values.size(), out);
        for (Long value : values) {
            WriteSupport.writeLong(value, out);
        }
    }

    public DeprecatedUsage_1_1 readEvent(ScanInput kin) {
        return readEvent(kin, new ArrayList<>());
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public static DeprecatedUsage_1_1 readEvent(ScanInput in, List<String> visitedStrings) {
        byte header = ReadSupport.readByte(in);
        // Fields are read strictly in write order. Reading owner before contextualAdvice would
        // misalign every byte that follows.
        long notice = HeaderBits.isBitClear(header, 0) ? ReadSupport.readLong(in) : 0;
        List<Long> stackTraceFragments = HeaderBits.isBitClear(header, 1) ? ReadSupport.readList(() -> ReadSupport.readLong(in), in) : Collections.emptyList();
        String contextualAdvice = HeaderBits.isBitClear(header, 2) ? ReadSupport.readString(in, visitedStrings) : null;
        DeprecatedUsageOwnerRef_1_0 owner = HeaderBits.isBitClear(header, 3) ? PluginReferenceCodec.readEvent(in, visitedStrings) : null;
        return new DeprecatedUsage_1_1(
                notice,
                stackTraceFragments,
                contextualAdvice,
                owner
        );

    }
}
