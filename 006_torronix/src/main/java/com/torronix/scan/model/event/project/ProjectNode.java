package com.torronix.scan.model.event.project;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ProjectNode implements Reportable {

    public final String projectPath;
    public final List<Integer> children;

    public ProjectNode(String projectPath, List<Integer> children) {
        this.projectPath = projectPath;
        this.children = children;
    }

    @Override
    public String toString() {
        return "ProjectNode{" + "projectPath=" + projectPath + ", children=" + children + "}";
    }
}
