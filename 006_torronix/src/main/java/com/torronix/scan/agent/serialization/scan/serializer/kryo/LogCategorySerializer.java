/*
 * Writes and reads the category and log-level pair that the output event serializers embed. The
 * pair is a nested block with its own header byte: bit 0 flags a default category and bit 1 a
 * default level. Only the unflagged strings follow, using the caller's string collection so they
 * are handled in step with the rest of the event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.output.OutputEventCommon_1_0;

import java.util.List;
import java.util.Map;

public class LogCategorySerializer {

    static void writeLogCategoryFields(OutputEventCommon_1_0 event, ScanOutput out,
                                               Map<String, Integer> visitedStrings) {
        byte header = ValueWriter.writeHeader(BitFlags.pack(ValueWriter.isDefault(event.category),
                ValueWriter.isDefault(event.logLevel)), out);
        if (BitFlags.isBitClear(header, 0)) {
            ValueWriter.writeString(event.category, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 1)) {
            ValueWriter.writeString(event.logLevel, out, visitedStrings);
        }
    }


    static OutputEventCommon_1_0 readLogCategory(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.unpackNextByte(in);
        String category = BitFlags.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        // A skipped category or level is rebuilt as an empty string rather than null.
        String logLevel = BitFlags.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        return new OutputEventCommon_1_0(category, logLevel);
    }

}
