/*
 * Package-level static helpers that put a ProjectComponentIdentity_1_0 on the stream as its
 * project path alone, through the caller's string table and with no flags byte.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_0;

import java.util.List;
import java.util.Map;

public class ProjectPathEventIo {

    static void writeProjectPathEvent(ProjectComponentIdentity_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // The path is written whatever its value, so the reader below reads exactly one string and
        // has no default.
        SerializationHelper.writeString(event.projectPath, out, visitedStrings);

    }

    static ProjectComponentIdentity_1_0 readProjectPathEvent(ScanInput in, List<String> visitedStrings) {

        String projectPath = ValueReader.readString(in, visitedStrings);

        return new ProjectComponentIdentity_1_0(projectPath);

    }

}
