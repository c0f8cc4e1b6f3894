/*
 * Handles BuildStarted, an event with no fields: writing emits no bytes, and reading consumes none
 * and returns a new instance.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildStarted;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializer implementation for a {@link com.torronix.scan.buildevent.BuildStarted} event.
 */
public class BuildStartedSerializer extends BaseEventSerializer {

    public BuildStarted readTyped(ScanInput input) {
        return readFields(input, new ArrayList<String>());
    }

    public void write(BuildStarted value, ScanOutput output) {
        writeFields(value, output, new HashMap<String, Integer>());
    }

    /**
     * Nothing is written, so readFields must not read anything either, or it would consume bytes
     * that belong to whatever follows.
     */
    public static void writeFields(BuildStarted event, ScanOutput output, Map<String, Integer> visitedStrings) {
    }

    /**
     * Each call returns a fresh instance and leaves the input untouched.
     */
    public static BuildStarted readFields(ScanInput input, List<String> visitedStrings) {
        return new BuildStarted();
    }

    @Override
    public void write(Object value, ScanOutput output) {
        write((BuildStarted) value, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readTyped(input);
    }

}
