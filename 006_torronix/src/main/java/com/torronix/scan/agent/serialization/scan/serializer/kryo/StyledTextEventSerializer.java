package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyledTextEventSerializer extends BaseEventSerializer {

    public com.torronix.scan.model.event.StyledTextEvent readStyledTextEvent(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readStyledTextEventFields(kin, visitedStrings);
    }

    public void writeStyledTextEvent(com.torronix.scan.model.event.StyledTextEvent value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeStyledTextEventFields(value, kout, visitedStrings);
    }

    /**
     * No header byte. The category and span list are always written, so spans must not be null.
     */
    public static void writeStyledTextEventFields(com.torronix.scan.model.event.StyledTextEvent event, ScanOutput out,
                                                  Map<String, Integer> visitedStrings) {

        LogCategorySerializer.writeLogCategoryFields(event.common, out, visitedStrings);

        writeSpans(event.spans, out, visitedStrings);
    }

    /**
     * The count goes first so the reader knows how many spans follow. For example, two spans give
     * the int 2 followed by two StyledText records, each with its own header.
     */
    private static void writeSpans(List<? extends com.torronix.scan.model.event.LogDetails.StyledText> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        ValueWriter.writeInt(values.size(), out);
        for (com.torronix.scan.model.event.LogDetails.StyledText value : values) {
            StyledTextSerializer2.writeStyledText(value, out, visitedStrings);
        }
    }

    /**
     * Reads no event header, matching the writer, which writes none.
     */
    public static com.torronix.scan.model.event.StyledTextEvent readStyledTextEventFields(ScanInput in, final List<String> visitedStrings) {

        com.torronix.scan.model.event.LogDetails.LogCategory common = LogCategorySerializer.readLogCategory(in, visitedStrings);
        List<com.torronix.scan.model.event.LogDetails.StyledText> spans = ValueReader.readList(
                () -> StyledTextSerializer2.readStyledText(in, visitedStrings), in);
        return new com.torronix.scan.model.event.StyledTextEvent(common, spans);

    }

    @Override
    public void writeObject(Object value, ScanOutput kout) {
        writeStyledTextEvent((com.torronix.scan.model.event.StyledTextEvent) value, kout);
    }

    @Override
    public Object readObject(ScanInput kin) {
        return readStyledTextEvent(kin);
    }
}
