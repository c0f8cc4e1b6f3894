/*
 * Immutable node of a resolved dependency graph: a component identity, an optional selection
 * reason, and the integer references of its dependencies. Jackson creates it through the annotated
 * constructor, which rejects a null identity and a null dependency list. equals and hashCode cover
 * all three fields, so the order of the dependency list affects equality.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

import java.util.List;

@PluginVersion(since = "1.0", until = "1.2")
public final class Component_1_0 {

    public final ComponentIdentity identity;

    @Nullable("if reason is EXPECTED")
    public final ComponentSelectionReason_1 selectionReason;

    public final List<Integer> dependencies;

    @JsonCreator
    public Component_1_0(ComponentIdentity identity, @Nullable ComponentSelectionReason_1 selectionReason, List<Integer> dependencies) {
        this.identity = Preconditions.checkNotNull(identity);
        this.selectionReason = selectionReason;
        // The inner call guards the list itself and the outer call guards its elements.
        this.dependencies = Preconditions.checkNonNullValues(Preconditions.checkNotNull(dependencies));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Component_1_0 that = (Component_1_0) o;

        // identity is dereferenced without a null check because the constructor already rejects
        // null.
        if (!identity.equals(that.identity)) return false;
        if (selectionReason != that.selectionReason) return false;
        return dependencies.equals(that.dependencies);
    }

    @Override
    public int hashCode() {
        int result = identity.hashCode();
        result = 31 * result + (selectionReason != null ? selectionReason.hashCode() : 0);
        result = 31 * result + dependencies.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Component_1_0{" +
                "identity=" + identity +
                ", selectionReason=" + selectionReason +
                ", dependencies=" + dependencies +
                '}';
    }

}
