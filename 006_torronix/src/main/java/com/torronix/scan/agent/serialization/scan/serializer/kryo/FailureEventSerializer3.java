/*
 * Converts OutputLogEvent_1_2 values to and from a scan stream. The layout is a header byte of
 * three skip flags, the shared category/level block, then message, owner reference and numeric
 * failure id, each present only when its flag is clear. The top-level methods make a fresh string
 * collection for each event and pass it down, so every nested string call for one event shares it.
 * The read side must consume fields in exactly the write order, because nothing in the stream
 * labels them.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailureEventSerializer3 extends BaseEventSerializer {

    public com.torronix.scan.eventmodel.OutputLogEvent_1_2 readFailureEvent(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readFailureEventFields(kin, visitedStrings);
    }

    public void writeFailureEvent(com.torronix.scan.eventmodel.OutputLogEvent_1_2 value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeFailureEventFields(value, kout, visitedStrings);
    }

    public static void writeFailureEventFields(com.torronix.scan.eventmodel.OutputLogEvent_1_2 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit 0 flags a default message, bit 1 a null owner, bit 2 a null failureId. For example,
        // with a message, no owner and failureId 42, only bit 1 is set, and the stream holds the
        // header, the common block, the message string and the long 42.
        byte header = ValueWriter.writeHeader(BitFlags.pack(ValueWriter.isDefault(event.message),
                ValueWriter.isNull(event.owner), ValueWriter.isNull(event.failureId)), out);
        LogCategorySerializer.writeLogCategoryFields(event.common, out, visitedStrings);
        if (BitFlags.isBitClear(header, 0)) {
            ValueWriter.writeString(event.message, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 1)) {
            OwnerSerializer.writeOwner(event.owner, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 2)) {
            // The unboxing happens only after bit 2 shows failureId is non-null, so a missing id
            // is never unboxed here.
            ValueWriter.writeLong(event.failureId.longValue(), out);
        }

    }


    public static com.torronix.scan.eventmodel.OutputLogEvent_1_2 readFailureEventFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.unpackNextByte(in);
        com.torronix.scan.eventmodel.output.OutputEventCommon_1_0 common = LogCategorySerializer.readLogCategory(in, visitedStrings);
        String message = BitFlags.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0 owner = BitFlags.isBitClear(header, 1) ? OwnerSerializer.readOwner(in, visitedStrings) : null;
        // Re-boxing keeps a missing id as null on read instead of turning it into 0.
        Long failureId = BitFlags.isBitClear(header, 2) ? Long.valueOf(ValueReader.readLong(in)) : null;
        return new com.torronix.scan.eventmodel.OutputLogEvent_1_2(common, message, owner, failureId);

    }

    @Override
    public void writeObject(Object value, ScanOutput kout) {
        writeFailureEvent((com.torronix.scan.eventmodel.OutputLogEvent_1_2) value, kout);
    }

    @Override
    public Object readObject(ScanInput kin) {
        return readFailureEvent(kin);
    }
}
