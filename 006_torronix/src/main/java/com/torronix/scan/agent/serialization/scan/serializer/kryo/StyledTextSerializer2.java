/*
 * Writes and reads a single styled span, its text and style strings, for both styled-text event
 * serializers. A header byte flags a default text in bit 0 and a default style in bit 1, and only
 * unflagged strings follow. Reading restores skipped strings as empty strings.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.output.OutputSpan_1_0;

import java.util.List;
import java.util.Map;

public class StyledTextSerializer2 {

    static void writeStyledText(OutputSpan_1_0 event, ScanOutput out,
                                        Map<String, Integer> visitedStrings) {
        // Each span gets its own header byte, so a list of n spans carries n such bytes after its
        // count.
        byte header = ValueWriter.writeHeader(BitFlags.pack(ValueWriter.isDefault(event.text),
                ValueWriter.isDefault(event.style)), out);
        if (BitFlags.isBitClear(header, 0)) {
            ValueWriter.writeString(event.text, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 1)) {
            ValueWriter.writeString(event.style, out, visitedStrings);
        }
    }


    static OutputSpan_1_0 readStyledText(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.unpackNextByte(in);
        String text = BitFlags.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        // style is read after text, in the same order writeStyledText wrote them.
        String style = BitFlags.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        return new OutputSpan_1_0(text, style);
    }
}
