/*
 * Extends the identity chain with an optional variant index in place of the variant hash id. Its
 * constructor goes through the protected two-argument superclass constructor, so the inherited
 * variant is always null. Equality therefore rests on buildPath, projectPath and variantIdx.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;

@PluginVersion(since = "3.2")
public class ProjectComponentIdentity_1_3 extends ProjectComponentIdentity_1_2 {

    /**
     * The index of the variant associated with this component.
     */
    @Nullable("When the identity is not variant-specific")
    public final Integer variantIdx;

    @JsonCreator
    public ProjectComponentIdentity_1_3(String buildPath, String projectPath, @Nullable Integer variantIdx) {
        super(buildPath, projectPath);
        this.variantIdx = variantIdx;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProjectComponentIdentity_1_3 that = (ProjectComponentIdentity_1_3) o;

        // This is a null-safe comparison of the index; super.equals has already matched the class,
        // both paths and the always-null variant.
        return variantIdx != null ? variantIdx.equals(that.variantIdx) : that.variantIdx == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The inherited hash already includes 0 for the null variant, and the index is folded in
        // the same way as 31 * result plus its own hash.
        result = 31 * result + (variantIdx != null ? variantIdx.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ProjectComponentIdentity_1_3{" +
            "variantIdx=" + variantIdx +
            ", variant=" + variant +
            ", buildPath='" + buildPath + '\'' +
            ", projectPath='" + projectPath + '\'' +
            '}';
    }
}
