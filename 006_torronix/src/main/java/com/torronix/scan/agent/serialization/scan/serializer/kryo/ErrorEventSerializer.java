package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorEventSerializer extends BaseEventSerializer {

    public com.torronix.scan.model.event.ErrorEvent readErrorEvent(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readErrorEventFields(kin, visitedStrings);
    }

    public void writeErrorEvent(com.torronix.scan.model.event.ErrorEvent value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeErrorEventFields(value, kout, visitedStrings);
    }

    public static void writeErrorEventFields(com.torronix.scan.model.event.ErrorEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The event header goes out before the nested LogCategory, which carries its own header.
        // The reader must take this byte first and hold it until the category has been read.
        byte header = ValueWriter.writeHeader(BitFlags.pack(ValueWriter.isDefault(event.message),
                ValueWriter.isNull(event.failure)), out);
        LogCategorySerializer.writeLogCategoryFields(event.common, out, visitedStrings);
        if (BitFlags.isBitClear(header, 0)) {
            ValueWriter.writeString(event.message, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 1)) {
            ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
        }

    }


    /**
     * Order must mirror the writer exactly: header, category, message, failure.
     */
    public static com.torronix.scan.model.event.ErrorEvent readErrorEventFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.unpackNextByte(in);
        com.torronix.scan.model.event.LogDetails.LogCategory common = LogCategorySerializer.readLogCategory(in, visitedStrings);
        String message = BitFlags.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        // A set failure bit means null, not an empty value, so it reads back as null.
        com.torronix.scan.model.event.Problem.FailureInfo failure = BitFlags.isBitClear(header, 1) ? ExceptionListSerializer.readExceptionList(in, visitedStrings) : null;
        return new com.torronix.scan.model.event.ErrorEvent(common, message, failure);

    }

    @Override
    public void writeObject(Object value, ScanOutput kout) {
        writeErrorEvent((com.torronix.scan.model.event.ErrorEvent) value, kout);
    }

    @Override
    public Object readObject(ScanInput kin) {
        return readErrorEvent(kin);
    }
}
