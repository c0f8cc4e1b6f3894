package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.Charset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes Charset as a single string with no header byte, so defaultCharset is always written,
 * whether empty or not.
 */
public class CharsetSerializer extends BaseEventSerializer {

    public Charset readTyped(ScanInput kin) {
        return readFields(kin, new ArrayList<String>());
    }

    public void write(Charset value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<String, Integer>());
    }

    /**
     * readFields must call readString exactly once, so the string list stays aligned with this
     * map.
     */
    public static void writeFields(Charset event, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteUtil.writeString(event.defaultCharset, out, visitedStrings);
    }

    public static Charset readFields(final ScanInput in, final List<String> visitedStrings) {
        String defaultCharset = ReadUtil.readString(in, visitedStrings);
        return new Charset(defaultCharset);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        write((Charset) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
