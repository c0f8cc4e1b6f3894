/*
 * Immutable component coordinates: group, artifact, version, extension and classifier strings.
 * group, artifact and extension pass through notNull, while version and classifier are stored as
 * given. equals and hashCode follow that split, calling methods directly on the first three and
 * guarding the last two against null.
 */
package com.torronix.scan.maven.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.buildevent.MavenExtensionEventData;

import java.util.Objects;

import static com.torronix.enterprise.util.Preconditions2.notNull;

@MavenExtensionEventData(version = "1.4")
public class ComponentIdentity {

    public final String group;

    public final String artifact;

    @Describe(value = "when no specific version was requested")
    public final String version;

    public final String extension;

    @Describe(value = "when no classifier")
    public final String classifier;

    @JsonCreator
    public ComponentIdentity(String group, String artifact, @Describe String version, String extension, @Describe String classifier) {
        this.group = notNull(group);
        this.artifact = notNull(artifact);
        // version and classifier skip the notNull wrapper, so every method reading them must
        // tolerate null; toString then prints them as 'null' inside quotes.
        this.version = version;
        this.extension = notNull(extension);
        this.classifier = classifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ComponentIdentity that = (ComponentIdentity) o;

        if (!group.equals(that.group)) return false;
        if (!artifact.equals(that.artifact)) return false;
        if (!Objects.equals(version, that.version)) return false;
        if (!extension.equals(that.extension)) return false;
        return Objects.equals(classifier, that.classifier);
    }

    @Override
    public int hashCode() {
        // Each field is folded in with a multiplier of 31, and a null version or classifier adds
        // 0. Example: group a, artifact b, no version, extension c, no classifier gives 97, then
        // 31*97+98=3105, 31*3105=96255, 31*96255+99=2984004, 31*2984004=92504124.
        int result = group.hashCode();
        result = 31 * result + artifact.hashCode();
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + extension.hashCode();
        result = 31 * result + (classifier != null ? classifier.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MvnComponentIdentity_1_0{" +
            "group='" + group + '\'' +
            ", artifact='" + artifact + '\'' +
            ", version='" + version + '\'' +
            ", extension='" + extension + '\'' +
            ", classifier='" + classifier + '\'' +
            '}';
    }
}
