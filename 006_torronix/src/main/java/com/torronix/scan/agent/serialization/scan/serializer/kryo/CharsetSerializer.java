/*
 * Serializes an MvnEncoding as its defaultCharset string and nothing else, written through the
 * shared string helper. The untyped Object write and read overrides cast and delegate to the typed
 * pair. Each typed call starts a fresh string table for one event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MvnEncoding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes MvnEncoding as a single string with no header byte, so defaultCharset is always written,
 * whether empty or not.
 */
public class CharsetSerializer extends BaseEventSerializer {

    public MvnEncoding readTyped(ScanInput kin) {
        return readFields(kin, new ArrayList<String>());
    }

    public void write(MvnEncoding value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<String, Integer>());
    }

    /**
     * Writes exactly one string and no header, so there is no presence flag to consult. An empty
     * charset costs as much framing as any other.
     */
    public static void writeFields(MvnEncoding event, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteUtil.writeString(event.defaultCharset, out, visitedStrings);
    }

    public static MvnEncoding readFields(final ScanInput in, final List<String> visitedStrings) {
        // Must consume exactly the one string writeFields produced. Reading anything more here
        // would shift every later record on the stream.
        String defaultCharset = ReadUtil.readString(in, visitedStrings);
        return new MvnEncoding(defaultCharset);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        write((MvnEncoding) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
