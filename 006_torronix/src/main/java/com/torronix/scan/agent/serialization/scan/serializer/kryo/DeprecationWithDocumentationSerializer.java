/*
 * Converts a deprecation notice that also carries a documentation URL to and from the scan stream,
 * using the five-field notice layout plus one more optional string. The instance entry points
 * start a new string table per event and delegate to static forms that let callers share one. A
 * header byte is written first. Then come id, message, removalDetails, type, advice and
 * documentationUrl in that order, each only when its bit is clear. The reader mirrors these tests
 * and their defaults.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.DeprecationNotice_1_1;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * record DeprecationNotice_1_1(
 *  long id,
 *  String message,
 *  String removalDetails,
 *  String type,
 *  String advice,
 *  String documentationUrl) {
 * }
 */
public class DeprecationWithDocumentationSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        writeDeprecation((DeprecationNotice_1_1) value, kout);
    }

    public void writeDeprecation(DeprecationNotice_1_1 value, ScanOutput kout) {
        writeDeprecation(value, kout, new HashMap<>());
    }

    public static void writeDeprecation(DeprecationNotice_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = WriteSupport.writeByte(HeaderBits.packBits(
                WriteSupport.isNonZero(event.id),
                WriteSupport.isNonEmpty(event.message),
                WriteSupport.isNonEmpty(event.removalDetails),
                WriteSupport.isNonEmpty(event.type),
                WriteSupport.isNotNull(event.advice),
                WriteSupport.isNotNull(event.documentationUrl)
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
        // documentationUrl follows advice, so a stream holding both puts the advice string first.
        // Reading them in the other order would swap the two values and shift the string table.
        if (HeaderBits.isBitClear(header, 5)) {
            WriteSupport.writeString(event.documentationUrl, out, visitedStrings);
        }
    }

    public DeprecationNotice_1_1 readDeprecation(ScanInput kin) {
        return readDeprecation(kin, new ArrayList<>());
    }

    @Override
    public Object read(ScanInput kin) {
        return readDeprecation(kin);
    }

    public static DeprecationNotice_1_1 readDeprecation(ScanInput in, List<String> visitedStrings) {
        byte header = ReadSupport.readByte(in);
        // A zero id, which the writer tests with isNonZero, reads back as 0 whether or not it was
        // stored.
        long id = HeaderBits.isBitClear(header, 0) ? ReadSupport.readLong(in) : 0;
        String message = HeaderBits.isBitClear(header, 1) ? ReadSupport.readString(in, visitedStrings) : "";
        String removalDetails = HeaderBits.isBitClear(header, 2) ? ReadSupport.readString(in, visitedStrings) : "";
        String type = HeaderBits.isBitClear(header, 3) ? ReadSupport.readString(in, visitedStrings) : "";
        String advice = HeaderBits.isBitClear(header, 4) ? ReadSupport.readString(in, visitedStrings) : null;
        // Like advice, a skipped URL is restored as null because the writer checks it only against
        // null, not for emptiness.
        String documentationUrl = HeaderBits.isBitClear(header, 5) ? ReadSupport.readString(in, visitedStrings) : null;
        return new DeprecationNotice_1_1(
                id,
                message,
                removalDetails,
                type,
                advice,
                documentationUrl
        );

    }
}
