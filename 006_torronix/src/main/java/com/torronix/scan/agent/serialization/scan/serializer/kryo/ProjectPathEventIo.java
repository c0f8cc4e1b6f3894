package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.project.ProjectPathEvent;

import java.util.List;
import java.util.Map;

/**
 * Package-private helpers that write projectPath with no flags byte, so the path always goes to
 * the stream and is read back without a default.
 */
public class ProjectPathEventIo {

    static void writeProjectPathEvent(ProjectPathEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {

        SerializationHelper.writeString(event.projectPath, out, visitedStrings);

    }

    static ProjectPathEvent readProjectPathEvent(ScanInput in, List<String> visitedStrings) {

        String projectPath = ValueReader.readString(in, visitedStrings);

        return new ProjectPathEvent(projectPath);

    }

}
