/*
 * Immutable graph node that uses hash-id longs in place of identity objects: the component's own
 * id, an optional integer selection reason, and the ids of its dependencies. The constructor
 * rejects a null dependency list and null elements in it. identity is a primitive and cannot be
 * null. equals and hashCode compare every field by value; only selectionReason gets null-aware
 * handling.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.HashId;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

import java.util.List;

@PluginVersion(since = "1.3", until = "1.15")
public class Component_2_0 {

    public final long identity;

    @Nullable("if reason is EXPECTED or in Build Scan plugin 2.4+")
    public final Integer selectionReason;

    public final List<Long> dependencies;

    @JsonCreator
    public Component_2_0(@HashId long identity, @Nullable Integer selectionReason, @HashId List<Long> dependencies) {
        this.identity = identity;
        this.selectionReason = selectionReason;
        this.dependencies = Preconditions.checkNonNullValues(Preconditions.checkNotNull(dependencies));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Component_2_0 that = (Component_2_0) o;

        if (identity != that.identity) return false;
        if (selectionReason != null ? !selectionReason.equals(that.selectionReason) : that.selectionReason != null)
            return false;
        return dependencies.equals(that.dependencies);
    }

    @Override
    public int hashCode() {
        // Example: identity 1 hashes to 1. A null reason gives 31, and an empty list (hash 1) then
        // gives 31*31+1 = 962.
        int result = Long.hashCode(identity);
        result = 31 * result + (selectionReason != null ? selectionReason.hashCode() : 0);
        result = 31 * result + dependencies.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Component_2_0{" +
                "identity=" + identity +
                ", selectionReason=" + selectionReason +
                ", dependencies=" + dependencies +
                '}';
    }

}
