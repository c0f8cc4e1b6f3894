/*
 * Encodes an exception tree as an int count followed by each exception in list order, delegating
 * each entry to ExceptionDataSerializer with the caller's string table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.eventmodel.exception.Exception_2_0;
import java.util.List;
import java.util.Map;

// Writes and reads a FailureInfo; not a standalone serializer
public class ExceptionListSerializer {

    static void writeExceptionList(ExceptionTree_1_0 event, ScanOutput out, Map<String, Integer> stringRefs) {
        writeExceptions(event.exceptions, out, stringRefs);
    }
    private static void writeExceptions(List<? extends Exception_2_0> values, ScanOutput out, Map<String, Integer> stringRefs) {
        // There is no header byte here, so an empty list is still written as a count of zero.
        WriteSupport.writeInt(values.size(), out);
        for (Exception_2_0 value : values) {
            ExceptionDataSerializer.writeException(value, out, stringRefs);
        }
    }

    static ExceptionTree_1_0 readExceptionList(ScanInput in, List<String> stringRefs) {
        // Each supplier call reads one full exception, so the list order on read matches the write
        // order and the shared table fills in the same sequence.
        List<Exception_2_0> exceptions = ReadSupport.readList(() -> ExceptionDataSerializer.readException(in, stringRefs), in);
        return new ExceptionTree_1_0(exceptions);
    }

}
