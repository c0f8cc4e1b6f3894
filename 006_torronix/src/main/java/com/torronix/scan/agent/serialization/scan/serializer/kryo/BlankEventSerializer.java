/*
 * Encodes and decodes MavenToolchainsStarted, an event with no fields, so a value occupies no
 * bytes at all. write casts and hands off to writeEvent, which calls writeFields with a fresh
 * string table, and read runs the mirror path through readEvent and readFields.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenToolchainsStarted;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlankEventSerializer extends BaseEventSerializer {

    @Override
    public void write(Object uncastValue, ScanOutput kout) {
        writeEvent((MavenToolchainsStarted) uncastValue, kout);
    }

    public void writeEvent(MavenToolchainsStarted value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Writes nothing, so readFields must consume nothing. A field added here needs a matching read
     * in readFields, placed at the same position.
     */
    public static void writeFields(final MavenToolchainsStarted event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public MavenToolchainsStarted readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * Reads no input and builds a new instance on every call.
     */
    public static MavenToolchainsStarted readFields(final ScanInput in, final List<String> visitedStrings) {

        return new MavenToolchainsStarted();
    }
}
