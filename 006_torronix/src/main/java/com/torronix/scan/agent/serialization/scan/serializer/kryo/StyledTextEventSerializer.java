/*
 * Converts OutputStyledTextEvent_1_0 values to and from a scan stream without any header byte of
 * its own. The category/level block always comes first, then a span count and every span via
 * StyledTextSerializer2. Because nothing is flagged, an empty span list still costs its count, and
 * reading always expects both parts. The top-level methods make one string collection per event,
 * shared by the common block and all spans.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.OutputStyledTextEvent_1_0;
import com.torronix.scan.eventmodel.output.OutputEventCommon_1_0;
import com.torronix.scan.eventmodel.output.OutputSpan_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyledTextEventSerializer extends BaseEventSerializer {

    public OutputStyledTextEvent_1_0 readStyledTextEvent(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readStyledTextEventFields(kin, visitedStrings);
    }

    public void writeStyledTextEvent(OutputStyledTextEvent_1_0 value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeStyledTextEventFields(value, kout, visitedStrings);
    }

    public static void writeStyledTextEventFields(OutputStyledTextEvent_1_0 event, ScanOutput out,
                                                  Map<String, Integer> visitedStrings) {

        LogCategorySerializer.writeLogCategoryFields(event.common, out, visitedStrings);

        // The spans are written unconditionally; with no flag here, even an empty list writes a
        // count of zero.
        writeSpans(event.spans, out, visitedStrings);
    }

    private static void writeSpans(List<? extends OutputSpan_1_0> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The size goes first so the reader's readList knows how many span records to consume.
        ValueWriter.writeInt(values.size(), out);
        for (OutputSpan_1_0 value : values) {
            StyledTextSerializer2.writeStyledText(value, out, visitedStrings);
        }
    }

    public static OutputStyledTextEvent_1_0 readStyledTextEventFields(ScanInput in, final List<String> visitedStrings) {

        OutputEventCommon_1_0 common = LogCategorySerializer.readLogCategory(in, visitedStrings);
        // readList consumes the count and calls the lambda once per span. The lambda shares the
        // event's stream and string collection so span strings stay in step with the common block
        // read above.
        List<OutputSpan_1_0> spans = ValueReader.readList(
                () -> StyledTextSerializer2.readStyledText(in, visitedStrings), in);
        return new OutputStyledTextEvent_1_0(common, spans);

    }

    @Override
    public void writeObject(Object value, ScanOutput kout) {
        writeStyledTextEvent((OutputStyledTextEvent_1_0) value, kout);
    }

    @Override
    public Object readObject(ScanInput kin) {
        return readStyledTextEvent(kin);
    }
}
