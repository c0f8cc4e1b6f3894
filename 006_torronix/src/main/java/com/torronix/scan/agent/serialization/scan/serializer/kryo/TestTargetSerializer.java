/*
 * Encodes a BzlTargetConfigured as a header byte followed by its id, target kind, configuration
 * id, test size and string tags, each present only when its bit is clear, and decodes them in the
 * same order. The target kind and every tag go through one string table, created new per event by
 * writeEvent and readEvent or supplied by a caller through the static methods. Skipped fields
 * decode to 0, null for the kind, or an immutable empty list for tags.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.target.BzlTargetConfigured;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestTargetSerializer extends BaseEventSerializer {

    public BzlTargetConfigured readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(BzlTargetConfigured value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Bits 0 to 4 follow the flag order id, targetKind, configurationId, testSize, tags.
     * targetKind is flagged by a null check, while the tags list is flagged by emptiness.
     */
    public static void writeFields(BzlTargetConfigured event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = ValueWriter.writeByte(HeaderBits.packBits(
            ValueWriter.isNonZero(event.id),
            ValueWriter.isNotNull(event.targetKind),
            ValueWriter.isNonZero(event.configurationId),
            ValueWriter.isNonZero(event.testSize),
            ValueWriter.isNonEmpty(event.tags)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            ValueWriter.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            ValueWriter.writeString(event.targetKind, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            ValueWriter.writeLong(event.configurationId, out);
        }
        if (HeaderBits.isBitClear(header, 3)) {
            ValueWriter.writeInt(event.testSize, out);
        }
        if (HeaderBits.isBitClear(header, 4)) {
            writeTags(event.tags, out, visitedStrings);
        }
    }

    /**
     * Writes the tag count and then each tag through writeString with the shared table. This
     * happens after targetKind, so readFields must read the kind before the tags for both tables
     * to see strings in the same order.
     */
    private static void writeTags(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        ValueWriter.writeInt(values.size(), out);
        for (String value : values) {
            ValueWriter.writeString(value, out, visitedStrings);
        }
    }

    public static BzlTargetConfigured readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = HeaderBits.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        // A skipped target kind decodes as null rather than an empty string, unlike the string
        // fields in the other serializers here.
        String targetKind = HeaderBits.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : null;
        long configurationId = HeaderBits.isBitClear(header, 2) ? ValueReader.readLong(in) : 0;
        // testSize uses the writeInt/readInt pair while the two ids use writeLong/readLong, so
        // changing its type means changing both sides.
        int testSize = HeaderBits.isBitClear(header, 3) ? ValueReader.readInt(in) : 0;
        List<String> tags = HeaderBits.isBitClear(header, 4) ? ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in) : Collections.emptyList();
        return new BzlTargetConfigured(
            id,
            targetKind,
            configurationId,
            testSize,
            tags
        );
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // Any other type fails this cast with ClassCastException before anything is written.
        writeEvent((BzlTargetConfigured) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
