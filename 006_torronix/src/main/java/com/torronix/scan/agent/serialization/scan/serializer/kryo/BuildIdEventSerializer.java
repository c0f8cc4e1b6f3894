/*
 * Converts an OutputDownloadStarted event to and from a scan stream as a single long id. There is
 * no flag byte, so the id is written even when it is zero. The instance methods wrap the static
 * readEvent and writeEvent, and each call starts a fresh string table; the static forms let
 * callers pass a table they share.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.actions.OutputDownloadStarted;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildIdEventSerializer
extends BaseEventSerializer {
    public OutputDownloadStarted read(ScanInput input) {
        return BuildIdEventSerializer.readEvent(input, new ArrayList());
    }

    public void write(OutputDownloadStarted object, ScanOutput output) {
        BuildIdEventSerializer.writeEvent(object, output, new HashMap());
    }

    public static void writeEvent(OutputDownloadStarted event, ScanOutput output, Map<String, Integer> stringTokens) {
        SerializationHelper.writeLong(event.id, output);
    }

    public static OutputDownloadStarted readEvent(ScanInput input, List<String> stringTokens) {
        long id = ValueReader.readLong(input);
        return new OutputDownloadStarted(id);
    }

    /**
     * This is the entry point from the base serializer, and it forwards to the typed read.
     */
    @Override
    public Object readObject(ScanInput scanInput) {
        return this.read(scanInput);
    }

    /**
     * A value that is not an OutputDownloadStarted fails the cast with ClassCastException before
     * anything is written.
     */
    @Override
    public void write(Object t, ScanOutput scanOutput) {
        this.write((OutputDownloadStarted)t, scanOutput);
    }
}
