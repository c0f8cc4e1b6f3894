/*
 * Immutable record of one project node: a long id, name, group, artifact, packaging and version
 * strings, a CacheDirectory, a pom version string, a list of child entries and an excluded flag.
 * Each field is public, final and set once, and toString prints all ten in declaration order.
 */
package com.torronix.scan.model.buildevent.project;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.events.filesystem.CacheDirectory;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ProjectNode implements Reportable {

    public final long id;
    public final String name;
    public final String groupId;
    public final String artifactId;
    public final String packaging;
    public final String version;
    public final CacheDirectory projectDir;
    public final String pomVersion;
    /**
     * Child entries are boxed Integers, unlike the long id, and the caller's list object is kept
     * as is, not copied.
     */
    public final List<Integer> children;
    public final boolean excluded;

    public ProjectNode(long id, String name, String groupId, String artifactId, String packaging, String version, CacheDirectory projectDir, String pomVersion, List<Integer> children, boolean excluded) {
        this.id = id;
        this.name = name;
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.packaging = packaging;
        this.version = version;
        this.projectDir = projectDir;
        this.pomVersion = pomVersion;
        this.children = children;
        this.excluded = excluded;
    }

    @Override
    public String toString() {
        return "ProjectNode{" + "id=" + id + ", name=" + name + ", groupId=" + groupId + ", artifactId=" + artifactId + ", packaging=" + packaging + ", version=" + version + ", projectDir=" + projectDir + ", pomVersion=" + pomVersion + ", children=" + children + ", excluded=" + excluded + "}";
    }
}
