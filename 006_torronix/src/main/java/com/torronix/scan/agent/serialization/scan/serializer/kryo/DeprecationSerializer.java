/*
 * Converts a deprecation notice, made of an id and four text fields, to and from the scan stream.
 * write and read cast or delegate to static forms that take a string table, and they start a new
 * empty table for each top-level event. A header byte comes first, then each field in declaration
 * order, but only when its bit is clear. readDeprecation reads the same byte and applies the same
 * bit tests in the same order, so adding or moving a field means changing both sides together.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.DeprecationNotice_1_0;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * record DeprecationNotice_1_0(
 *  long id,
 *  String message,
 *  String removalDetails,
 *  String type,
 *  String advice) {
 * }
 */
public class DeprecationSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        writeDeprecation((DeprecationNotice_1_0) value, kout);
    }

    public void writeDeprecation(DeprecationNotice_1_0 value, ScanOutput kout) {
        writeDeprecation(value, kout, new HashMap<>());
    }

    public static void writeDeprecation(DeprecationNotice_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // message, removalDetails and type are tested for emptiness and restored as "" when
        // skipped. advice is tested only against null and restored as null. Each kind of default
        // must stay paired with its check on the write side.
        byte header = WriteSupport.writeByte(HeaderBits.packBits(
                WriteSupport.isNonZero(event.id),
                WriteSupport.isNonEmpty(event.message),
                WriteSupport.isNonEmpty(event.removalDetails),
                WriteSupport.isNonEmpty(event.type),
                WriteSupport.isNotNull(event.advice)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            WriteSupport.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            WriteSupport.writeString(event.message, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            WriteSupport.writeString(event.removalDetails, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 3)) {
            WriteSupport.writeString(event.type, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 4)) {
            WriteSupport.writeString(event.advice, out, visitedStrings);
        }
    }

    public DeprecationNotice_1_0 readDeprecation(ScanInput kin) {
        return readDeprecation(kin, new ArrayList<>());
    }

    @Override
    public Object read(ScanInput kin) {
        return readDeprecation(kin);
    }

    public static DeprecationNotice_1_0 readDeprecation(ScanInput in, List<String> visitedStrings) {
        byte header = ReadSupport.readByte(in);
        long id = HeaderBits.isBitClear(header, 0) ? ReadSupport.readLong(in) : 0;
        String message = HeaderBits.isBitClear(header, 1) ? ReadSupport.readString(in, visitedStrings) : "";
        String removalDetails = HeaderBits.isBitClear(header, 2) ? ReadSupport.readString(in, visitedStrings) : "";
        String type = HeaderBits.isBitClear(header, 3) ? ReadSupport.readString(in, visitedStrings) : "";
        // A skipped advice stays null, which matches the null check used when writing, unlike the
        // three string fields above that fall back to "".
        String advice = HeaderBits.isBitClear(header, 4) ? ReadSupport.readString(in, visitedStrings) : null;
        return new DeprecationNotice_1_0(
                id,
                message,
                removalDetails,
                type,
                advice
        );

    }
}
