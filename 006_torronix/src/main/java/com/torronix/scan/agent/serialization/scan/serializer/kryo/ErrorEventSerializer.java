/*
 * Converts OutputLogEvent_1_0 values to and from a scan stream. Each top-level read or write makes
 * its own string collection and passes it to the static field methods, which every string read or
 * write in the event then shares. Writing emits one header byte of skip flags, then the
 * category/level block from LogCategorySerializer, then only the message and failure whose flags
 * are clear. Reading takes the same pieces in the same order and fills skipped fields with
 * defaults.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.OutputLogEvent_1_0;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.eventmodel.output.OutputEventCommon_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorEventSerializer extends BaseEventSerializer {

    public OutputLogEvent_1_0 readErrorEvent(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readErrorEventFields(kin, visitedStrings);
    }

    public void writeErrorEvent(OutputLogEvent_1_0 value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeErrorEventFields(value, kout, visitedStrings);
    }

    public static void writeErrorEventFields(OutputLogEvent_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit 0 is set for a default message and bit 1 for a null failure; a set bit means that
        // field is left out of the stream. The checks below reuse the returned header, so what
        // gets written always matches the byte already sent.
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


    public static OutputLogEvent_1_0 readErrorEventFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.unpackNextByte(in);
        OutputEventCommon_1_0 common = LogCategorySerializer.readLogCategory(in, visitedStrings);
        // A skipped message comes back as an empty string, but a skipped failure comes back as
        // null, matching the isDefault and isNull checks on the write side.
        String message = BitFlags.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        ExceptionTree_1_0 failure = BitFlags.isBitClear(header, 1) ? ExceptionListSerializer.readExceptionList(in, visitedStrings) : null;
        return new OutputLogEvent_1_0(common, message, failure);

    }

    @Override
    public void writeObject(Object value, ScanOutput kout) {
        // The cast means passing anything other than an OutputLogEvent_1_0 throws
        // ClassCastException before any byte is written.
        writeErrorEvent((OutputLogEvent_1_0) value, kout);
    }

    @Override
    public Object readObject(ScanInput kin) {
        return readErrorEvent(kin);
    }
}
