/*
 * Adds an optional variant hash id to the build-and-project identity. The public constructor takes
 * the variant from deserialized input. The protected one leaves it null, and
 * ProjectComponentIdentity_1_3 calls that one, so the subclass always carries a null variant.
 * Equality and hashing extend the superclass chain with the variant.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.HashId;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;

@PluginVersion(since = "2.4", until = "3.1")
public class ProjectComponentIdentity_1_2 extends ProjectComponentIdentity_1_1 {

    /**
     * The id of the variant associated with this component.
     *
     * Starting with version 1.3, this value is replaced by {@link ProjectComponentIdentity_1_3#variantIdx}.
     */
    @Nullable("When the identity is not variant-specific, or in version 1.3")
    public final Long variant;

    @JsonCreator
    public ProjectComponentIdentity_1_2(String buildPath, String projectPath, @Nullable @HashId Long variant) {
        super(buildPath, projectPath);
        this.variant = variant;
    }

    /**
     * This constructor is for subclasses only and is not a JSON creator; it fixes variant to null.
     */
    protected ProjectComponentIdentity_1_2(String buildPath, String projectPath) {
        super(buildPath, projectPath);
        this.variant = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProjectComponentIdentity_1_2 that = (ProjectComponentIdentity_1_2) o;

        // The comparison is null-safe: two null variants are equal, while a null and a non-null
        // one are not.
        return variant != null ? variant.equals(that.variant) : that.variant == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null variant contributes 0, so the hash is then just 31 times the superclass hash.
        result = 31 * result + (variant != null ? variant.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ProjectComponentIdentity_1_2{" +
            "variant=" + variant +
            ", buildPath='" + buildPath + '\'' +
            ", projectPath='" + projectPath + '\'' +
            '}';
    }
}
