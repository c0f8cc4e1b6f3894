/*
 * Converts OutputStyledTextEvent_1_1 values, which pair a list of styled spans with an optional
 * owner, to and from a scan stream. The write path sends a two-flag header, the shared
 * category/level block, then the span list and the owner if their flags are clear. Each span is
 * handled by StyledTextSerializer2 with its own header byte. Reading mirrors that order and uses
 * one string collection per event for every span and the owner.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnedSpansEventSerializer extends BaseEventSerializer {

    public com.torronix.scan.eventmodel.OutputStyledTextEvent_1_1 readOwnedSpansEvent(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readOwnedSpansEventFields(kin, visitedStrings);
    }

    public void writeOwnedSpansEvent(com.torronix.scan.eventmodel.OutputStyledTextEvent_1_1 value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeOwnedSpansEventFields(value, kout, visitedStrings);
    }

    public static void writeOwnedSpansEventFields(com.torronix.scan.eventmodel.OutputStyledTextEvent_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The spans are flagged by isDefault and the owner by isNull, so bit 0 covers a default
        // span list and bit 1 a missing owner.
        byte header = ValueWriter.writeHeader(BitFlags.pack(ValueWriter.isDefault(event.spans),
                ValueWriter.isNull(event.owner)), out);
        LogCategorySerializer.writeLogCategoryFields(event.common, out, visitedStrings);
        if (BitFlags.isBitClear(header, 0)) {
            writeSpans(event.spans, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 1)) {
            OwnerSerializer.writeOwner(event.owner, out, visitedStrings);
        }

    }

    private static void writeSpans(List<? extends com.torronix.scan.eventmodel.output.OutputSpan_1_0> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The count goes first so the reader knows how many span records follow. Each span then
        // writes its own header and strings.
        ValueWriter.writeInt(values.size(), out);
        for (com.torronix.scan.eventmodel.output.OutputSpan_1_0 value : values) {
            StyledTextSerializer2.writeStyledText(value, out, visitedStrings);
        }
    }

    public static com.torronix.scan.eventmodel.OutputStyledTextEvent_1_1 readOwnedSpansEventFields(ScanInput in, final List<String> visitedStrings) {
        byte header = ValueReader.unpackNextByte(in);
        com.torronix.scan.eventmodel.output.OutputEventCommon_1_0 common = LogCategorySerializer.readLogCategory(in, visitedStrings);
        // A skipped list becomes an immutable empty list, so adding to the result throws
        // UnsupportedOperationException. Otherwise readList calls the lambda once per element, and
        // the lambda captures in and visitedStrings so every span shares the event's stream and
        // string collection.
        List<com.torronix.scan.eventmodel.output.OutputSpan_1_0> spans = BitFlags.isBitClear(header, 0) ? ValueReader.readList(
                () -> StyledTextSerializer2.readStyledText(in, visitedStrings), in)
                : Collections.<com.torronix.scan.eventmodel.output.OutputSpan_1_0>emptyList();
        // A skipped owner stays null; OwnerSerializer has no null marker of its own.
        com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0 owner = BitFlags.isBitClear(header, 1) ? OwnerSerializer.readOwner(in, visitedStrings) : null;
        return new com.torronix.scan.eventmodel.OutputStyledTextEvent_1_1(common, spans, owner);

    }

    @Override
    public void writeObject(Object value, ScanOutput kout) {
        writeOwnedSpansEvent((com.torronix.scan.eventmodel.OutputStyledTextEvent_1_1) value, kout);
    }

    @Override
    public Object readObject(ScanInput kin) {
        return readOwnedSpansEvent(kin);
    }
}
