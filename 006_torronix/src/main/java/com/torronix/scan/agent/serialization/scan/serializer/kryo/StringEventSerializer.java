/*
 * Encodes a BzlBuildPhaseStarted event as its name alone: one string written through the string
 * table with no flag byte, so readEvent always reads exactly one string. The typed read and write
 * start a fresh table on each call, while the static forms accept a table that a caller shares
 * across events.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.buildevent.BzlBuildPhaseStarted;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringEventSerializer
extends BaseEventSerializer {
    public BzlBuildPhaseStarted read(ScanInput input) {
        return StringEventSerializer.readEvent(input, new ArrayList());
    }

    public void write(BzlBuildPhaseStarted object, ScanOutput output) {
        StringEventSerializer.writeEvent(object, output, new HashMap());
    }

    public static void writeEvent(BzlBuildPhaseStarted event, ScanOutput output, Map<String, Integer> stringTokens) {
        SerializationHelper.writeString(event.name, output, stringTokens);
    }

    public static BzlBuildPhaseStarted readEvent(ScanInput input, List<String> stringTokens) {
        String name = ValueReader.readString(input, stringTokens);
        return new BzlBuildPhaseStarted(name);
    }

    @Override
    public Object readObject(ScanInput scanInput) {
        return this.read(scanInput);
    }

    @Override
    public void write(Object t, ScanOutput scanOutput) {
        this.write((BzlBuildPhaseStarted)t, scanOutput);
    }
}
