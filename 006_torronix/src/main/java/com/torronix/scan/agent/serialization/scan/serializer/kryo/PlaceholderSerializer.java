package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenSettingsFinished;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MavenSettingsFinished has no fields. Writing emits nothing, and reading consumes no input and
 * returns a new instance.
 */
public class PlaceholderSerializer extends BaseEventSerializer {

    @Override
    public void write(Object uncastValue, ScanOutput kout) {
        writeEvent((MavenSettingsFinished) uncastValue, kout);
    }

    public void writeEvent(MavenSettingsFinished value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(final MavenSettingsFinished event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public MavenSettingsFinished readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * This must not read from the stream. The writer emitted nothing, so any read here would
     * consume bytes belonging to the next value.
     */
    public static MavenSettingsFinished readFields(final ScanInput in, final List<String> visitedStrings) {

        return new MavenSettingsFinished();
    }
}
