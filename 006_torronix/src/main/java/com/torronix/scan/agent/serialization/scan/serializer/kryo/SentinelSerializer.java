package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenSettingsStarted;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MavenSettingsStarted has no fields. Writing emits nothing, and reading consumes no input and
 * returns a new instance.
 */
public class SentinelSerializer extends BaseEventSerializer {

    @Override
    public void write(Object uncastValue, ScanOutput kout) {
        writeEvent((MavenSettingsStarted) uncastValue, kout);
    }

    public void writeEvent(MavenSettingsStarted value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(final MavenSettingsStarted event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public MavenSettingsStarted readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * No bytes were written for this event, so reading anything here would take bytes from
     * whatever value follows in the stream.
     */
    public static MavenSettingsStarted readFields(final ScanInput in, final List<String> visitedStrings) {

        return new MavenSettingsStarted();
    }
}
