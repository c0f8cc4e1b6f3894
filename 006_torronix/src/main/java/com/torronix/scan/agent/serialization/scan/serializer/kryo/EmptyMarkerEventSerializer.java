/*
 * Serializes EmptyMarkerEvent as zero bytes: writing emits nothing, and reading consumes nothing
 * and returns a fresh event. The entry points follow the same shape as the other event
 * serializers, each building a per-call visitedStrings container that the static field methods
 * never touch.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.model.events.EmptyMarkerEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmptyMarkerEventSerializer extends BaseEventSerializer {

    public EmptyMarkerEvent readEvent(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        List<String> visitedStrings = new ArrayList<>();

        return readFields(kin, visitedStrings);
    }

    @Override
    public void write(Object value, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // The cast throws ClassCastException for any other type, before anything reaches kout.
        EmptyMarkerEvent obj = (EmptyMarkerEvent) value;

        writeEvent(obj, kout);
    }

    public void writeEvent(EmptyMarkerEvent obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // this is just a temporary container for strings
        Map<String, Integer> visitedStrings = new HashMap<>();

        writeFields(obj, kout, visitedStrings);
    }

    /**
     * Consumes no input, so the stream position is unchanged; nothing in the bytes shows that this
     * event was there.
     */
    public static EmptyMarkerEvent readFields(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin, List<String> visitedStrings) {
        return new EmptyMarkerEvent();
    }

    /**
     * Writes nothing, which keeps it in step with readFields reading nothing.
     */
    public static void writeFields(EmptyMarkerEvent obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) { }

    @Override
    public Object read(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        return readEvent(kin);
    }
}
