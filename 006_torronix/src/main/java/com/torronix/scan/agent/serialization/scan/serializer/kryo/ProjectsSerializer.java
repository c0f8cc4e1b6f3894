/*
 * Serializes MavenProjectStructure, which holds only a list of project nodes. Unlike the other
 * serializers here it writes no header: the stream is always a count followed by that many
 * ProjectSerializer records, all sharing one string table per top-level call. Because nothing is
 * optional, readProjectsFields always reads a list, and writeProjectList calls size() on
 * event.projects, so that list must not be null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenProjectStructure;
import com.torronix.scan.model.buildevent.project.ProjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectsSerializer extends BaseEventSerializer {

    public MavenProjectStructure readProjects(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readProjectsFields(kin, visitedStrings);
    }

    public void writeProjects(MavenProjectStructure value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeProjectsFields(value, kout, visitedStrings);
    }




    public static void writeProjectsFields(MavenProjectStructure event, ScanOutput out, Map<String, Integer> visitedStrings) {

        writeProjectList(event.projects, out, visitedStrings);

    }

    /**
     * Same layout as the project list in BuildProjectSerializer: the count, then each node.
     */
    private static void writeProjectList(List<? extends ProjectNode> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (ProjectNode value : values) {
            ProjectSerializer.writeProject(value, out, visitedStrings);
        }
    }

    public static MavenProjectStructure readProjectsFields(ScanInput in, List<String> visitedStrings) {

        List<ProjectNode> projects = ValueReader.readList(() -> ProjectSerializer.readProject(in, visitedStrings), in);


        return new MavenProjectStructure(
                projects);
    }


    @Override
    public void write(Object value, ScanOutput kout) {
        writeProjects((MavenProjectStructure) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readProjects(kin);
    }
}
