/*
 * Encodes a MavenUserTag as its single tag string with no header byte, so the tag is always
 * written and always read. The string goes through a fresh visitedStrings table from read or
 * write, or through the caller's table when writeFields and readFields are called directly.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenUserTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagEventSerializer extends BaseEventSerializer<MavenUserTag> {

    @Override
    public MavenUserTag read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(MavenUserTag value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(MavenUserTag event, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeString(event.tag, out, visitedStrings);
    }

    public static MavenUserTag readFields(ScanInput in, List<String> visitedStrings) {
        String tag = ValueReader.readString(in, visitedStrings);
        return new MavenUserTag(tag);
    }

}
