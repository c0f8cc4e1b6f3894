package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.eventmodel.sbt.task.SbtSourcePosition_1_0;

import java.util.Map;

public class SbtSourcePositionSerializer {

    /**
     * There are no flags, so file and startLine are always written. file goes through StringWriter
     * rather than FieldWriter.writeString.
     */
    static void writePosition(SbtSourcePosition_1_0 event, EventOutput out, Map<String, Integer> visitedStrings) {
        // file
        StringWriter.write(event.file, out, visitedStrings);
        // startLine
        FieldWriter.write(event.startLine, out);
    }

}
