package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.EmptyEvent2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The event has no fields, so its body is zero bytes.
 */
public class EmptyEventSerializer2 extends BaseEventSerializer {

    public EmptyEvent2 readEvent(ScanInput in) {
        return readEventBody(in, new ArrayList<String>());
    }

    public void writeEvent(EmptyEvent2 value, ScanOutput out) {
        writeEventBody(value, out, new HashMap<String, Integer>());
    }

    /**
     * Writes nothing, so readEventBody must consume nothing, or the next event in the stream would
     * start at the wrong byte.
     */
    public static void writeEventBody(EmptyEvent2 event, ScanOutput out, Map<String, Integer> visitedStrings) {

    }

    /**
     * Reads no input and returns a new instance on every call.
     */
    public static EmptyEvent2 readEventBody(ScanInput in, List<String> visitedStrings) {
        return new EmptyEvent2();
    }

    @Override
    public void write(Object value, ScanOutput out) {
        writeEvent((EmptyEvent2) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
