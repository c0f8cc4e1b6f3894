/*
 * Encodes a source position with no flag byte, so both fields are always present: the file through
 * StringWriter and the start line as an int, read back with readFileRef and readInt in the same
 * order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.task.SbtSourcePosition_1_0;

import java.util.List;
import java.util.Map;

public class SbtSourcePositionSerializer {

    static void writePosition(SbtSourcePosition_1_0 event, EventOutput out, Map<String, Integer> visitedStrings) {
        // file
        StringWriter.write(event.file, out, visitedStrings);
        // startLine
        FieldWriter.write(event.startLine, out);
    }

    static SbtSourcePosition_1_0 readPosition(ScanInput in, List<String> visitedStrings) {
        return new SbtSourcePosition_1_0(StringWriter.readFileRef(in, visitedStrings), FieldReader.readInt(in));
    }
}
