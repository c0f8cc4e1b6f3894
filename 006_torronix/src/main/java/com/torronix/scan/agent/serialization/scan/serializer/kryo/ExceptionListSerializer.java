package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.failure.ExceptionData;
import com.torronix.scan.model.event.failure.FailureInfo;
import java.util.List;
import java.util.Map;

// Writes and reads a FailureInfo; not a standalone serializer
public class ExceptionListSerializer {

    /**
     * There is no header byte: the list is always written as a count followed by each entry, even
     * when empty.
     */
    static void writeExceptionList(FailureInfo event, ScanOutput out, Map<String, Integer> stringRefs) {
        writeExceptions(event.exceptions, out, stringRefs);
    }
    private static void writeExceptions(List<? extends ExceptionData> values, ScanOutput out, Map<String, Integer> stringRefs) {
        WriteSupport.writeInt(values.size(), out);
        for (ExceptionData value : values) {
            ExceptionDataSerializer.writeException(value, out, stringRefs);
        }
    }

    /**
     * One string list is shared by all entries, so later exceptions can resolve references made by
     * earlier ones.
     */
    static FailureInfo readExceptionList(ScanInput in, List<String> stringRefs) {
        List<ExceptionData> exceptions = ReadSupport.readList(() -> ExceptionDataSerializer.readException(in, stringRefs), in);
        return new FailureInfo(exceptions);
    }

}
