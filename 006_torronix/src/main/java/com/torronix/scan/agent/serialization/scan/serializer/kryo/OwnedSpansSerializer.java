/*
 * Serializes OwnedSpans, a list of styled text spans plus an owner reference, as a one-byte header
 * flagging which of the two parts follow. Spans are written as a count plus one
 * StyledTextSerializer record each, all sharing the string table from the entry point. The owner
 * is written by TypedIdSerializer2 as an enum constant followed by a long and needs no string
 * table. The reader restores an omitted part as null rather than as an empty list or a default
 * owner.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.buildevent.OwnedSpans;
import com.torronix.scan.model.buildevent.span.SpanOwner;
import com.torronix.scan.model.buildevent.span.StyledText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnedSpansSerializer extends BaseEventSerializer {

    public OwnedSpans readOwnedSpans(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readOwnedSpansFields(kin, visitedStrings);
    }

    public void writeOwnedSpans(OwnedSpans value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeOwnedSpansFields(value, kout, visitedStrings);
    }




    public static void writeOwnedSpansFields(OwnedSpans event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                (SerializationHelper.isNotNull(event.spans)),
                (SerializationHelper.isNotNull(event.owner))), out);


        if (BitPacker.isBitClear(header, 0)) {
            writeSpans(event.spans, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            TypedIdSerializer2.writeTypedId(event.owner, out);
        }
    }

    /**
     * Count first, then each span in list order; the string table is shared with each span's text
     * and style strings.
     */
    private static void writeSpans(List<? extends StyledText> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (StyledText value : values) {
            StyledTextSerializer.writeStyledText(value, out, visitedStrings);
        }
    }

    public static OwnedSpans readOwnedSpansFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);

        List<StyledText> spans = BitPacker.isBitClear(header, 0) ? ValueReader.readList(() -> StyledTextSerializer.readStyledText(in, visitedStrings), in) : null;
        // The owner is read after the spans because the writer appended it second.
        SpanOwner owner = BitPacker.isBitClear(header, 1) ? TypedIdSerializer2.readTypedId(in) : null;

        return new OwnedSpans(
                spans,
                owner);
    }


    @Override
    public void write(Object value, ScanOutput kout) {
        writeOwnedSpans((OwnedSpans) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readOwnedSpans(kin);
    }
}
