/*
 * Encodes and decodes a ProjectsEvaluatedExecutionFinished_1_0 event whose only payload is a long
 * id, with no header byte in front of it. readEvent and writeEvent create fresh string state for
 * each event and hand off to the static body methods, which an enclosing serializer can call with
 * its own state. write and read adapt these typed methods to the Object-based BaseEventSerializer
 * contract.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeLong;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectsEvaluatedExecutionFinished_1_0;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildIdEventSerializer2 extends BaseEventSerializer {

    public ProjectsEvaluatedExecutionFinished_1_0 readEvent(ScanInput in) {
        return readEventBody(in, new ArrayList<String>());
    }

    public void writeEvent(ProjectsEvaluatedExecutionFinished_1_0 value, ScanOutput out) {
        writeEventBody(value, out, new HashMap<String, Integer>());
    }

    /**
     * The id is mandatory, so it is written even when it is 0, and readEventBody must read exactly
     * one long back or every later value in the stream is misread.
     */
    public static void writeEventBody(ProjectsEvaluatedExecutionFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // id: long (mandatory)
        writeLong(event.id, out);
    }

    public static ProjectsEvaluatedExecutionFinished_1_0 readEventBody(ScanInput in, List<String> visitedStrings) {
        // id: long (mandatory)
        long id = readLong(in);
        return new ProjectsEvaluatedExecutionFinished_1_0(id);
    }

    @Override
    public void write(Object value, ScanOutput out) {
        // A value of any other type fails here with ClassCastException before any byte is written.
        writeEvent((ProjectsEvaluatedExecutionFinished_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
