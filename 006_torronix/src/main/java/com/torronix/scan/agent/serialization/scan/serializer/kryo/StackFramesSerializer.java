package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;

import java.util.List;

/**
 * Writes a StackTrace_1_0 as a count followed by that many longs, with no header byte and no string
 * table.
 */
public class StackFramesSerializer {

    // package
    static void write(StackTrace_1_0 event, ScanOutput out) {
    	StackFramesSerializer.writeValues(event.stackFrames, out);
    }

    private static void writeValues(List<? extends Long> values, ScanOutput out) {
    	SerializationHelper.writeInt(values.size(), out);

        for (long val : values) {
        	SerializationHelper.writeLong(val, out);
        }
    }

    // package
    static StackTrace_1_0 read(ScanInput in) {
        // readList reads the count first, mirroring writeValues.
        List<Long> stackFrames = ValueReader.readList(() -> ValueReader.readLong(in), in);

        return new StackTrace_1_0(
                stackFrames);
    }
}
