/*
 * Replaces the Long variant with a nullable Integer index and is built through the parent's
 * protected constructor, so the inherited field stays empty. Equality and hashing chain through
 * both ancestors before checking variantIdx, and toString also prints the inherited variant, which
 * reads null for every instance.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;

/**
 * Identity whose variant is an Integer index. The inherited Long variant is always null.
 */
@PluginVersion(since = "3.2")
public class UnknownTypeComponentIdentity_1_2 extends UnknownTypeComponentIdentity_1_1 {

    @Nullable("When the identity is not variant-specific")
    public final Integer variantIdx;

    @JsonCreator
    public UnknownTypeComponentIdentity_1_2(String displayName, String className, @Nullable Integer variantIdx) {
        super(displayName, className);
        this.variantIdx = variantIdx;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        UnknownTypeComponentIdentity_1_2 that = (UnknownTypeComponentIdentity_1_2) o;
        return variantIdx != null ? variantIdx.equals(that.variantIdx) : that.variantIdx == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Since the parent adds 0 for its null variant, a base hash h and a variantIdx of 3 give
        // 31 * (31 * h) + 3 = 961 * h + 3.
        result = 31 * result + (variantIdx != null ? variantIdx.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UnknownTypeComponentIdentity_1_2{" +
            "variantIdx=" + variantIdx +
            ", variant=" + variant +
            ", displayName='" + displayName + '\'' +
            ", className='" + className + '\'' +
            '}';
    }
}
