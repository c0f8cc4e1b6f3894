/*
 * Adds a nullable Long variant to the group, module and version identity. The public constructor
 * takes the variant from Jackson, while the protected one leaves it null for subclasses; equals
 * and hashCode both fold the variant in after the parent's checks, so two identities with equal
 * strings differ when their variants differ.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.HashId;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;

/**
 * Module identity with an optional long variant.
 */
@PluginVersion(since = "2.4", until = "3.1")
public class ModuleComponentIdentity_1_1 extends ModuleComponentIdentity_1_0 {

    @Nullable("When the identity is not variant-specific, or in version 1.2")
    public final Long variant;

    @JsonCreator
    public ModuleComponentIdentity_1_1(String group, String module, String version, @Nullable @HashId Long variant) {
        super(group, module, version);
        this.variant = variant;
    }

    /**
     * Used by ModuleComponentIdentity_1_2, so in that class variant is always null.
     */
    protected ModuleComponentIdentity_1_1(String group, String module, String version) {
        super(group, module, version);
        this.variant = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Reaching the cast below means both the class check and the parent's string comparison
        // passed, so only the variant is left to compare.
        if (!super.equals(o)) return false;
        ModuleComponentIdentity_1_1 that = (ModuleComponentIdentity_1_1) o;
        return variant != null ? variant.equals(that.variant) : that.variant == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A variant of 7 gives 31 times the parent hash plus 7, and a null variant adds 0.
        result = 31 * result + (variant != null ? variant.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ModuleComponentIdentity_1_1{" +
            "variant=" + variant +
            ", group='" + group + '\'' +
            ", module='" + module + '\'' +
            ", version='" + version + '\'' +
            '}';
    }
}
