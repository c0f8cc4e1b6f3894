/*
 * Encodes and decodes MavenScopeIds, whose only content is buildInvocationId. It uses no header
 * byte. write casts and goes through writeEvent to writeFields with an empty string table, and
 * read runs the mirror path through readEvent and readFields with an empty list.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenScopeIds;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildInvocationSerializer extends BaseEventSerializer {

    @Override
    public void write(Object uncastValue, ScanOutput kout) {
        writeEvent((MavenScopeIds) uncastValue, kout);
    }

    public void writeEvent(MavenScopeIds value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * There is no presence header, so buildInvocationId is written unconditionally, even when it
     * is empty. readFields therefore reads it unconditionally, with the same kind of string table
     * the writer used.
     */
    public static void writeFields(final MavenScopeIds event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
        writeString(event.buildInvocationId, out, visitedStrings);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public MavenScopeIds readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * Reads the single string at the position where writeFields put it. Any field added on one
     * side must be added on the other in the same order.
     */
    public static MavenScopeIds readFields(final ScanInput in, final List<String> visitedStrings) {
        String buildInvocationId = readString(in, visitedStrings);

        return new MavenScopeIds(buildInvocationId);
    }
}
