package com.torronix.scan.plugin.internal.dependencies;

import org.gradle.api.artifacts.result.DependencyResult;

/**
 * Whether a dependency of the graph is a constraint rather than a declared dependency.
 */
final class ConstraintDetector {

    boolean isConstraint(DependencyResult dependencyResult) {
        return dependencyResult.isConstraint();
    }
}
