/*
 * Encodes a StructuredCommandLineSectionOption as a header byte followed by its id, three strings
 * and two int tag lists, each present only when its header bit allows, and decodes them in the
 * same sequence. The three strings go through the string table handed to writeFields or
 * readFields. writeEvent and readEvent create a new table per event, while the static entry points
 * let an enclosing serializer share its own. Skipped fields come back as 0 for id, an empty string
 * for strings and an empty list for tags.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.commandline.StructuredCommandLineSectionOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentEventSerializer extends BaseEventSerializer {

    public StructuredCommandLineSectionOption readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(StructuredCommandLineSectionOption value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Six flags fill bits 0 to 5 in the order id, combined, name, value, effectTags, metadataTags.
     * The guarded writes below follow the same order because the stream has no field markers.
     */
    public static void writeFields(StructuredCommandLineSectionOption event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = ValueWriter.writeByte(HeaderBits.packBits(
            ValueWriter.isNonZero(event.id),
            ValueWriter.isNonEmpty(event.combined),
            ValueWriter.isNonEmpty(event.name),
            ValueWriter.isNonEmpty(event.value),
            ValueWriter.isNonEmpty(event.effectTags),
            ValueWriter.isNonEmpty(event.metadataTags)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            ValueWriter.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            // combined, name and value are written through visitedStrings in this fixed order, and
            // readFields calls readString in the same order. Reordering these three on one side
            // only would assign decoded strings to the wrong fields.
            ValueWriter.writeString(event.combined, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            ValueWriter.writeString(event.name, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 3)) {
            ValueWriter.writeString(event.value, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 4)) {
            writeEffectTags(event.effectTags, out);
        }
        if (HeaderBits.isBitClear(header, 5)) {
            writeMetadataTags(event.metadataTags, out);
        }
    }

    /**
     * Both tag lists use an int count followed by each int, the layout readList with readInt
     * consumes; writeMetadataTags is identical.
     */
    private static void writeEffectTags(List<? extends Integer> values, ScanOutput out) {
        ValueWriter.writeInt(values.size(), out);
        for (Integer value : values) {
            ValueWriter.writeInt(value, out);
        }
    }

    private static void writeMetadataTags(List<? extends Integer> values, ScanOutput out) {
        ValueWriter.writeInt(values.size(), out);
        for (Integer value : values) {
            ValueWriter.writeInt(value, out);
        }
    }

    public static StructuredCommandLineSectionOption readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = HeaderBits.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        String combined = HeaderBits.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        String name = HeaderBits.isBitClear(header, 2) ? ValueReader.readString(in, visitedStrings) : "";
        String value = HeaderBits.isBitClear(header, 3) ? ValueReader.readString(in, visitedStrings) : "";
        // Tag lists are flagged by emptiness, so a skipped list reads back as
        // Collections.emptyList(), which is immutable; code that adds to the decoded tags must
        // copy them first.
        List<Integer> effectTags = HeaderBits.isBitClear(header, 4) ? ValueReader.readList(() -> ValueReader.readInt(in), in) : Collections.emptyList();
        List<Integer> metadataTags = HeaderBits.isBitClear(header, 5) ? ValueReader.readList(() -> ValueReader.readInt(in), in) : Collections.emptyList();
        return new StructuredCommandLineSectionOption(
            id,
            combined,
            name,
            value,
            effectTags,
            metadataTags
        );
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((StructuredCommandLineSectionOption) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
