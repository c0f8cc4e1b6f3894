/*
 * Encodes a StructuredCommandLineSection as a header byte followed by whichever of its id, label,
 * chunks and options fields the header bits select, and decodes that layout back in the same
 * order. writeEvent and readEvent start a new string table for each call. The static writeFields
 * and readFields take the table as an argument, so the section can be written inside another
 * event's stream. Fields carry no tags, so the reader depends on the writer's bit positions and
 * field order matching exactly.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.commandline.StructuredCommandLineSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChunkedLabelSerializer extends BaseEventSerializer {

    public StructuredCommandLineSection readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(StructuredCommandLineSection value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * The header byte returned by writeByte drives the rest: bit 0 goes with id, bit 1 with label,
     * bit 2 with chunks and bit 3 with options, matching the order of the flags given to packBits.
     * A field is written only when its bit is clear. Adding a field therefore means adding a flag
     * and a guarded write at the same position here and in readFields.
     */
    public static void writeFields(StructuredCommandLineSection event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = ValueWriter.writeByte(HeaderBits.packBits(
            ValueWriter.isNonZero(event.id),
            ValueWriter.isNonEmpty(event.label),
            ValueWriter.isNotNull(event.chunks),
            ValueWriter.isNotNull(event.options)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            ValueWriter.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            ValueWriter.writeString(event.label, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            writeChunks(event.chunks, out);
        }
        if (HeaderBits.isBitClear(header, 3)) {
            writeOptions(event.options, out);
        }
    }

    /**
     * Writes an int count and then each long in list order, which readFields decodes with readList
     * and readLong; writeOptions below uses the identical layout.
     */
    private static void writeChunks(List<? extends Long> values, ScanOutput out) {
        ValueWriter.writeInt(values.size(), out);
        for (Long value : values) {
            ValueWriter.writeLong(value, out);
        }
    }

    private static void writeOptions(List<? extends Long> values, ScanOutput out) {
        ValueWriter.writeInt(values.size(), out);
        for (Long value : values) {
            ValueWriter.writeLong(value, out);
        }
    }

    public static StructuredCommandLineSection readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = HeaderBits.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        String label = HeaderBits.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        // Chunks and options are flagged by a null check rather than by emptiness. When the bit is
        // not clear, nothing was written and the reader yields null; a non-null empty list passes
        // the check and is written as a zero count.
        List<Long> chunks = HeaderBits.isBitClear(header, 2) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : null;
        List<Long> options = HeaderBits.isBitClear(header, 3) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : null;
        return new StructuredCommandLineSection(
            id,
            label,
            chunks,
            options
        );
    }

    /**
     * The cast means any other type throws ClassCastException before a byte is written.
     */
    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((StructuredCommandLineSection) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
