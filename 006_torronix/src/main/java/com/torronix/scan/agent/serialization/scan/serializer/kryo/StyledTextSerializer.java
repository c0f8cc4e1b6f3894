/*
 * Encodes one StyledText span, a text string plus a list of style strings, for
 * OwnedSpansSerializer. A byte header flags the text with an emptiness test and the styles with a
 * null test. The styles list is a count followed by each string, drawn from the same string table
 * as the text.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.buildevent.span.StyledText;

import java.util.List;
import java.util.Map;

public class StyledTextSerializer {

    static void writeStyledText(StyledText event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                (SerializationHelper.isNonEmpty(event.text)),
                (SerializationHelper.isNotNull(event.styles))), out);

        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeString(event.text, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            writeStyles(event.styles, out, visitedStrings);
        }
    }

    /**
     * Each style goes through writeString with the shared table, matching the readString calls in
     * readStyledText.
     */
    private static void writeStyles(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (String value : values) {
            SerializationHelper.writeString(value, out, visitedStrings);
        }
    }

    static StyledText readStyledText(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        // An omitted text reads back as the empty string, an omitted styles list as null.
        String text = BitPacker.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        List<String> styles = BitPacker.isBitClear(header, 1)
                ? ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in)
                : null;
        return new StyledText(
                text,
                styles);
    }
}
