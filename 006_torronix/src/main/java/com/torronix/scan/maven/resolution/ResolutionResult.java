/*
 * Immutable outcome of one dependency resolution: a failed flag, an int root, an Integer component
 * list, a list of Long repository values and a two-level map from Integer to Integer to an Integer
 * list. components passes through notNull before being wrapped; the other two collections are
 * wrapped without that call. equals, hashCode and toString cover all five fields, and toString
 * hands the nested map to MapFormatter.
 */
package com.torronix.scan.maven.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.MapFormatter;
import com.torronix.scan.buildevent.MavenExtensionEventData;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import static com.torronix.enterprise.util.Preconditions2.notNull;
import static com.torronix.enterprise.util.Preconditions2.unmodifiableList;
import static com.torronix.enterprise.util.Preconditions2.unmodifiableMap;

@MavenExtensionEventData(version = "1.4")
public class ResolutionResult {

    public final boolean failed;

    public final int root;

    public final List<Integer> components;

    @Describe(value = "when no repositories can be captured (e.g. for Maven < 3.5)")
    public final List<Long> repositories;

    /**
     * The outer Integer key leads to an inner map whose Integer keys lead to Integer lists;
     * Map.equals compares these levels deeply, element by element.
     */
    @Describe(value = "if there are no failed dependencies")
    public final Map<Integer, Map<Integer, List<Integer>>> dependencyToIdentityToFailure;

    @JsonCreator
    public ResolutionResult(
        boolean failed,
        int root,
        List<Integer> components,
        @Describe @Inspected List<Long> repositories,
        @Describe Map<Integer, Map<Integer, List<Integer>>> dependencyToIdentityToFailure
    ) {
        this.failed = failed;
        this.root = root;
        this.components = unmodifiableList(notNull(components));
        // Unlike components, repositories and the failure map skip notNull, and equals compares
        // them with Objects.equals so comparison still works if either field is null.
        this.repositories = unmodifiableList(repositories);
        this.dependencyToIdentityToFailure = unmodifiableMap(dependencyToIdentityToFailure);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResolutionResult that = (ResolutionResult) o;

        // components is compared with equals directly, so it must be non-null, while root and
        // failed are plain primitive comparisons.
        return failed == that.failed &&
            root == that.root &&
            components.equals(that.components) &&
            Objects.equals(repositories, that.repositories) &&
            Objects.equals(dependencyToIdentityToFailure, that.dependencyToIdentityToFailure);
    }

    @Override
    public int hashCode() {
        return Objects.hash(failed, root, components, repositories, dependencyToIdentityToFailure);
    }

    @Override
    public String toString() {
        return "MvnDependencyResolutionResult_1_0{" +
            "failed=" + failed +
            ", root=" + root +
            ", components=" + components +
            ", repositories=" + repositories +
            ", dependencyToIdentityToFailure=" + MapFormatter.format(dependencyToIdentityToFailure) +
            '}';
    }
}
