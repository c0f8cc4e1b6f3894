package com.torronix.develocity.agent.gradle.internal.support;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.gradle.execution.MultipleBuildFailures;

public class BuildFailures {

    /**
     * Converts list of failures into a single optional failure. For multiple failures a single exception is created.
     *
     * @param failures the failures
     * @return the single failure or empty if failures is empty
     */
    public static Optional<Throwable> toSingleFailure(List<Throwable> failures) {
        // A null list throws NullPointerException here. An empty list gives an empty result.
        if (failures.isEmpty()) {
            return Optional.empty();
        } else if (failures.size() == 1) {
            return Optional.of(failures.get(0));
        } else {
            // Two or more failures are wrapped in one MultipleBuildFailures, in their original
            // order.
            return Optional.of(new MultipleBuildFailures(failures));
        }
    }

    /**
     * Flattens build failures into a list.
     * Preserves failure order. If there's only one failure, the list will contain just a single element.
     *
     * @return list containing all flattened failure or single failure
     */
    public static List<Throwable> flattenFailures(Throwable failure) {
        // Only one level is unwrapped. A MultipleBuildFailures nested inside the causes is
        // returned as it is.
        return Optional.ofNullable(failure)
            .map((Serializable & Function<Throwable, List>) cause ->
                cause instanceof MultipleBuildFailures
                    ? ((MultipleBuildFailures) failure).getCauses()
                    : Collections.singletonList(failure))
            // For a null failure return an empty list
            .orElseGet((Serializable & Supplier<List>) Collections::emptyList);
    }

}
