/*
 * Immutable event record for a plugin: a long id, Maven coordinates (groupId, artifactId,
 * version), and three optional descriptive strings. Only the coordinates pass through
 * Preconditions2.checkNotNull. name, goalPrefix and requiredMavenVersion are stored exactly as
 * received.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0")
public class MavenPlugin implements Reportable {
    public final long id;

    @Describe
    public final String name;

    public final String groupId;
    public final String artifactId;
    public final String version;

    @Describe
    public final String goalPrefix;

    @Describe
    public final String requiredMavenVersion;

    @JsonCreator
    public MavenPlugin(@Inspected long id, @Describe String name, String groupId, String artifactId, String version, @Describe String goalPrefix, @Describe String requiredMavenVersion) {
        this.id = id;
        this.name = name;
        // Only the coordinate fields are run through Preconditions2.checkNotNull.
        this.groupId = Preconditions2.checkNotNull(groupId);
        this.artifactId = Preconditions2.checkNotNull(artifactId);
        this.version = Preconditions2.checkNotNull(version);
        this.goalPrefix = goalPrefix;
        this.requiredMavenVersion = requiredMavenVersion;
    }

    @Override
    public String toString() {
        // String concatenation turns a null optional field into the text null, so it prints as
        // name='null' and cannot be told apart from a literal "null" string.
        return "MvnPlugin_1_0{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", groupId='" + groupId + '\'' +
            ", artifactId='" + artifactId + '\'' +
            ", version='" + version + '\'' +
            ", goalPrefix='" + goalPrefix + '\'' +
            ", requiredMavenVersion='" + requiredMavenVersion + '\'' +
            '}';
    }
}
