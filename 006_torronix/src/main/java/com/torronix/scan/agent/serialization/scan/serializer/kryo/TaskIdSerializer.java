/*
 * Serializes MavenProjectStarted, which carries only a long id. There is no presence header, so
 * the id is always written and read, even when it is 0, and the string table each entry point
 * creates goes unused.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenProjectStarted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskIdSerializer extends BaseEventSerializer {

    public MavenProjectStarted readTaskId(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readTaskIdFields(kin, visitedStrings);
    }

    public void writeTaskId(MavenProjectStarted value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeTaskIdFields(value, kout, visitedStrings);
    }




    public static void writeTaskIdFields(MavenProjectStarted event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Writing the id unconditionally keeps the format a single long with nothing to decode
        // before it.
        SerializationHelper.writeLong(event.id, out);

    }

    public static MavenProjectStarted readTaskIdFields(ScanInput in, List<String> visitedStrings) {

        long id = ValueReader.readLong(in);


        return new MavenProjectStarted(
                id);
    }


    @Override
    public void write(Object value, ScanOutput kout) {
        writeTaskId((MavenProjectStarted) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTaskId(kin);
    }
}
