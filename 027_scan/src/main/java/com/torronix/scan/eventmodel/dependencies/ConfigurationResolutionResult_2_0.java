/*
 * Resolution result that stores the graph as hash-id maps. It holds a failure flag, the root
 * component id, a map from identity id to component id, and an optional nested map of failures per
 * dependency. The constructor rejects a null identity map and null values in it; the failure map
 * may be absent. toString renders both maps through Utils.asStableString instead of the maps' own
 * toString.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.HashId;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.eventmodel.Utils;

import java.util.Map;
import java.util.Objects;

@PluginVersion(since = "1.3", until = "3.1")
public class ConfigurationResolutionResult_2_0 {

    public final boolean failed;

    public final long root;

    public final Map<Long, Long> identityToComponent;

    /**
     * Under equals, null and an empty map do not match, although both add 0 to hashCode.
     */
    @Nullable("if there are no failed dependencies")
    public final Map<Long, ? extends Map<Long, Long>> dependencyToFailure;

    @JsonCreator
    public ConfigurationResolutionResult_2_0(boolean failed,
                                             @HashId long root,
                                             @HashId Map<Long, Long> identityToComponent,
                                             @Nullable @HashId Map<Long, ? extends Map<Long, Long>> dependencyToFailure) {
        this.failed = failed;
        this.root = root;
        // The identity map is required, so an empty graph must arrive as an empty map rather than
        // null.
        this.identityToComponent = Preconditions.checkNonNullValues(Preconditions.checkNotNull(identityToComponent));
        this.dependencyToFailure = Preconditions.checkNonNullValues(dependencyToFailure);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConfigurationResolutionResult_2_0 that = (ConfigurationResolutionResult_2_0) o;

        return failed == that.failed &&
                identityToComponent.equals(that.identityToComponent) &&
                root == that.root &&
                Objects.equals(dependencyToFailure, that.dependencyToFailure);
    }

    @Override
    public int hashCode() {
        int result = (failed ? 1 : 0);
        result = 31 * result + identityToComponent.hashCode();
        // root is a long, so Long.hashCode folds it to an int before it is mixed in.
        result = 31 * result + Long.hashCode(root);
        result = 31 * result + (dependencyToFailure == null ? 0 : dependencyToFailure.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionResult_2_0{" +
                "failed=" + failed +
                ", identityToComponent=" + Utils.asStableString(identityToComponent) +
                ", root=" + root +
                ", dependencyToFailure=" + Utils.asStableString(dependencyToFailure) +
                '}';
    }

}
