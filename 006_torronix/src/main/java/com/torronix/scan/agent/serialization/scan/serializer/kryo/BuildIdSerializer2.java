/*
 * Serializes a LoadProjectsFinished_1_0 as its id alone: writeLong on the way out and readLong on
 * the way back, with no header byte, so the id is always in the stream, even when it is zero.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.LoadProjectsFinished_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildIdSerializer2 extends BaseEventSerializer {

    public LoadProjectsFinished_1_0 readEvent(ScanInput kin) {
        return BuildIdSerializer2.readFields(kin, new ArrayList<>());
    }

    public void writeEvent(LoadProjectsFinished_1_0 value, ScanOutput kout) {
        BuildIdSerializer2.writeFields(value, kout, new HashMap<>());
    }

    /**
     * Nothing here is optional, so the reader always consumes exactly one long and never looks at
     * the string table.
     */
    public static void writeFields(LoadProjectsFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        ValueWriter.writeLong(event.id, out);
    }

    public static LoadProjectsFinished_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        long id = ValueReader.readLong(in);
        return new LoadProjectsFinished_1_0(id);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((LoadProjectsFinished_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
