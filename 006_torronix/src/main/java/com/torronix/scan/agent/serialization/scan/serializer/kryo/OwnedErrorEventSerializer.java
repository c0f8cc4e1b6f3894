/*
 * Converts OutputLogEvent_1_1 values, which add an owner reference to a message and exception
 * tree, to and from a scan stream. Writing sends a three-flag header byte, the shared
 * category/level block, then message, failure and owner, each only if its flag is clear. Reading
 * consumes the same sequence and substitutes an empty message or null failure and owner for
 * skipped parts. One string collection per top-level call is threaded through every nested
 * serializer.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnedErrorEventSerializer extends BaseEventSerializer {

    public com.torronix.scan.eventmodel.OutputLogEvent_1_1 readOwnedErrorEvent(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readOwnedErrorEventFields(kin, visitedStrings);
    }

    public void writeOwnedErrorEvent(com.torronix.scan.eventmodel.OutputLogEvent_1_1 value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeOwnedErrorEventFields(value, kout, visitedStrings);
    }

    public static void writeOwnedErrorEventFields(com.torronix.scan.eventmodel.OutputLogEvent_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit 0 flags a default message, bit 1 a null failure and bit 2 a null owner. The stream
        // order is message, exception list, owner, which the reader below must follow.
        byte header = ValueWriter.writeHeader(BitFlags.pack(ValueWriter.isDefault(event.message),
                ValueWriter.isNull(event.failure), ValueWriter.isNull(event.owner)), out);
        LogCategorySerializer.writeLogCategoryFields(event.common, out, visitedStrings);
        if (BitFlags.isBitClear(header, 0)) {
            ValueWriter.writeString(event.message, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 1)) {
            ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
        }
        if (BitFlags.isBitClear(header, 2)) {
            // The owner goes last, after the possibly large exception tree. Moving it would
            // misalign every reader, since fields carry no tags.
            OwnerSerializer.writeOwner(event.owner, out, visitedStrings);
        }

    }


    public static com.torronix.scan.eventmodel.OutputLogEvent_1_1 readOwnedErrorEventFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.unpackNextByte(in);
        com.torronix.scan.eventmodel.output.OutputEventCommon_1_0 common = LogCategorySerializer.readLogCategory(in, visitedStrings);
        String message = BitFlags.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        ExceptionTree_1_0 failure = BitFlags.isBitClear(header, 1) ? ExceptionListSerializer.readExceptionList(in, visitedStrings) : null;
        // The owner is read only after the exception list has been fully consumed, mirroring the
        // write order.
        com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0 owner = BitFlags.isBitClear(header, 2) ? OwnerSerializer.readOwner(in, visitedStrings) : null;
        return new com.torronix.scan.eventmodel.OutputLogEvent_1_1(common, message, failure, owner);

    }

    @Override
    public void writeObject(Object value, ScanOutput kout) {
        writeOwnedErrorEvent((com.torronix.scan.eventmodel.OutputLogEvent_1_1) value, kout);
    }

    @Override
    public Object readObject(ScanInput kin) {
        return readOwnedErrorEvent(kin);
    }
}
