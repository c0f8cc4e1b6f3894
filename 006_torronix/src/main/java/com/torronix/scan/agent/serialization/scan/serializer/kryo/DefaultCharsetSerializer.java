/*
 * Converts an encoding event that holds one default charset name to and from the scan stream.
 * There is no header byte: the string is always written and always read back. It goes through a
 * string table that the instance entry points create per call and that embedding callers can pass
 * in instead.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.Encoding_1_0;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * record Encoding_1_0(
 *  String defaultCharset) {
 * }
 */
public class DefaultCharsetSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        writeDefaultCharset((Encoding_1_0) value, kout);
    }

    public void writeDefaultCharset(Encoding_1_0 value, ScanOutput kout) {
        writeDefaultCharset(value, kout, new HashMap<>());
    }

    public static void writeDefaultCharset(Encoding_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // With no header to skip it, the reader must consume exactly one string for this event.
        WriteSupport.writeString(event.defaultCharset, out, visitedStrings);
    }

    public Encoding_1_0 readDefaultCharset(ScanInput kin) {
        return readDefaultCharset(kin, new ArrayList<>());
    }

    @Override
    public Object read(ScanInput kin) {
        return readDefaultCharset(kin);
    }

    public static Encoding_1_0 readDefaultCharset(ScanInput in, List<String> visitedStrings) {
        String defaultCharset = ReadSupport.readString(in, visitedStrings);
        return new Encoding_1_0(
                defaultCharset
        );

    }
}
