/*
 * Encodes a BzlTarget as a header byte plus an optional long id and an optional label, and decodes
 * it by testing the same bits in the same order. writeEvent and readEvent each start a new string
 * table, while the static field methods take one from an enclosing serializer.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.target.BzlTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NamedIdSerializer2 extends BaseEventSerializer {

    public BzlTarget readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(BzlTarget value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Bit 0 guards the id and bit 1 the label. readFields restores a skipped id as 0 and a skipped
     * label as an empty string, and the order of the two guarded writes must match the reads.
     */
    public static void writeFields(BzlTarget event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = ValueWriter.writeByte(HeaderBits.packBits(
            ValueWriter.isNonZero(event.id),
            ValueWriter.isNonEmpty(event.label)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            ValueWriter.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            ValueWriter.writeString(event.label, out, visitedStrings);
        }
    }

    public static BzlTarget readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = HeaderBits.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        String label = HeaderBits.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        return new BzlTarget(
            id,
            label
        );
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((BzlTarget) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
