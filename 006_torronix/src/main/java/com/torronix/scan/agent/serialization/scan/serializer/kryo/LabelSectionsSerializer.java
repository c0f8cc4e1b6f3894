/*
 * Encodes a LabelSections as a header byte, an optional label string and an optional list of long
 * section ids, then decodes them in the same order using the same bits. writeEvent and readEvent
 * allocate a new string table per event; the static writeFields and readFields use a caller's
 * table instead. Unlike ChunkedLabelSerializer, whose lists are flagged by null, the sections list
 * here is flagged by emptiness, and a skipped list reads back as an empty immutable list rather
 * than null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.commandline.LabelSections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializes an event into a stream, later deserialize the stream into an identical event.
 * The purpose is to minimize the size of the stream as much as possible.
 */
public class LabelSectionsSerializer extends BaseEventSerializer {

    public LabelSections readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(LabelSections value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Bit 0 guards the label and bit 1 the sections. The label is written first because readFields
     * reads the string before the list.
     */
    public static void writeFields(LabelSections event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = ValueWriter.writeByte(HeaderBits.packBits(
            ValueWriter.isNonEmpty(event.label),
            ValueWriter.isNonEmpty(event.sections)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            ValueWriter.writeString(event.label, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            writeSections(event.sections, out);
        }
    }

    /**
     * Writes an int count followed by each long, which readList paired with readLong decodes.
     */
    private static void writeSections(List<? extends Long> values, ScanOutput out) {
        ValueWriter.writeInt(values.size(), out);
        for (Long value : values) {
            ValueWriter.writeLong(value, out);
        }
    }

    public static LabelSections readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        String label = HeaderBits.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        List<Long> sections = HeaderBits.isBitClear(header, 1) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : Collections.emptyList();
        return new LabelSections(
            label,
            sections
        );
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((LabelSections) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
