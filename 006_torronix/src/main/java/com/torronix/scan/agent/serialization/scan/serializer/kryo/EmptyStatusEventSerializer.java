package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.EmptyStatusEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The event carries no fields, so its body is zero bytes.
 */
public class EmptyStatusEventSerializer extends BaseEventSerializer {

    public EmptyStatusEvent readEvent(ScanInput in) {
        return readEventBody(in, new ArrayList<String>());
    }

    public void writeEvent(EmptyStatusEvent value, ScanOutput out) {
        writeEventBody(value, out, new HashMap<String, Integer>());
    }

    /**
     * Writes nothing, so the reader must read nothing, or every later event in the stream is
     * misaligned.
     */
    public static void writeEventBody(EmptyStatusEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {

    }

    /**
     * Consumes no input and returns a new instance on every call.
     */
    public static EmptyStatusEvent readEventBody(ScanInput in, List<String> visitedStrings) {
        return new EmptyStatusEvent();
    }

    @Override
    public void write(Object value, ScanOutput out) {
        writeEvent((EmptyStatusEvent) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
