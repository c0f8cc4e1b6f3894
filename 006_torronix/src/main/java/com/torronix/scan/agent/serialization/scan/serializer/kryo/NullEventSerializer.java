/*
 * Encodes and decodes MavenToolchainsFinished, an event with no fields, so a value takes zero
 * bytes. write and read cast or build the object and pass through writeEvent/writeFields and
 * readEvent/readFields, each starting a new string table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenToolchainsFinished;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NullEventSerializer extends BaseEventSerializer {

    @Override
    public void write(Object uncastValue, ScanOutput kout) {
        writeEvent((MavenToolchainsFinished) uncastValue, kout);
    }

    public void writeEvent(MavenToolchainsFinished value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Emits nothing. readFields must stay in step by reading nothing, and any field added here
     * needs a matching read in the same order.
     */
    public static void writeFields(final MavenToolchainsFinished event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public MavenToolchainsFinished readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * Consumes no input and returns a new instance on each call.
     */
    public static MavenToolchainsFinished readFields(final ScanInput in, final List<String> visitedStrings) {

        return new MavenToolchainsFinished();
    }
}
