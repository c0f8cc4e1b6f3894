/*
 * Reference to the owner of a dependency download, pairing a DependencyOwnerType with a long id.
 * The type passes through notNull and the id is stored as is; equals and hashCode both use the two
 * fields.
 */
package com.torronix.scan.maven.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.buildevent.MavenExtensionEventData;

import java.util.Objects;

import static com.torronix.enterprise.util.Preconditions2.notNull;

@MavenExtensionEventData(version = "1.9")
public class DependencyDownloadOwnerRef {
    public final DependencyOwnerType type;

    public final long ownerId;

    @JsonCreator
    public DependencyDownloadOwnerRef(DependencyOwnerType type, @Inspected long id) {
        this.type = notNull(type);
        // The constructor parameter id is stored as ownerId, and toString prints it back as id=.
        this.ownerId = id;
    }

    @Override
    public String toString() {
        return "MvnDependencyResolutionDownloadOwnerRef_1_0{" +
            "type=" + type +
            ", id=" + ownerId +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DependencyDownloadOwnerRef that = (DependencyDownloadOwnerRef) o;
        return ownerId == that.ownerId && type == that.type;
    }

    @Override
    public int hashCode() {
        // The enum type hashes by identity, so this value can differ between JVM runs and should
        // not be persisted.
        return Objects.hash(type, ownerId);
    }
}
