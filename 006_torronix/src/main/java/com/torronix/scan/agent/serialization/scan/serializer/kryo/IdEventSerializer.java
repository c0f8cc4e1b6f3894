/*
 * Converts a settings-evaluation-finished event, which carries only an id, to and from the scan
 * stream as a single long with no header byte. The static forms accept a string table like the
 * other event serializers, but neither of them touches it.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.EvaluateSettingsFinished_1_0;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * record EvaluateSettingsFinished_1_0(
 *  long id) {
 * }
 */
public class IdEventSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        writeIdEvent((EvaluateSettingsFinished_1_0) value, kout);
    }

    public void writeIdEvent(EvaluateSettingsFinished_1_0 value, ScanOutput kout) {
        writeIdEvent(value, kout, new HashMap<>());
    }

    public static void writeIdEvent(EvaluateSettingsFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The id is written unconditionally, so a zero id still takes space, unlike the
        // header-based events that omit zero ids.
        WriteSupport.writeLong(event.id, out);
    }

    public EvaluateSettingsFinished_1_0 readIdEvent(ScanInput kin) {
        return readIdEvent(kin, new ArrayList<>());
    }

    @Override
    public Object read(ScanInput kin) {
        return readIdEvent(kin);
    }

    public static EvaluateSettingsFinished_1_0 readIdEvent(ScanInput in, List<String> visitedStrings) {
        long id = ReadSupport.readLong(in);
        return new EvaluateSettingsFinished_1_0(
                id
        );

    }
}
