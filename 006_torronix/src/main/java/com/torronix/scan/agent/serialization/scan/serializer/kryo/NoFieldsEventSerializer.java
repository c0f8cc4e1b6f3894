package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.buildevent.MvnExecutionFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoFieldsEventSerializer extends BaseEventSerializer {

    /**
     * Reads nothing from kin and returns a new MvnExecutionFinished each time, so nothing in the stream
     * marks this event beyond the choice of this serializer.
     */
    public MvnExecutionFinished readEvent(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        List<String> visitedStrings = new ArrayList<>();

        return readFields(kin, visitedStrings);
    }

    @Override
    public void write(Object value, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        MvnExecutionFinished obj = (MvnExecutionFinished) value;

        writeEvent(obj, kout);
    }

    public void writeEvent(MvnExecutionFinished obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // this is just a temporary container for strings
        Map<String, Integer> visitedStrings = new HashMap<>();

        writeFields(obj, kout, visitedStrings);
    }

    public static MvnExecutionFinished readFields(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin, List<String> visitedStrings) {
        return new MvnExecutionFinished();
    }

    /**
     * Writes no bytes. A field added to the event needs a matching write here and a read in
     * readFields, in the same order.
     */
    public static void writeFields(MvnExecutionFinished obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) { }

    @Override
    public Object read(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        return readEvent(kin);
    }
}
