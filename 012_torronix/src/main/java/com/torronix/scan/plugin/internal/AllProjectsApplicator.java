package com.torronix.scan.plugin.internal;

import org.gradle.api.Action;
import org.gradle.api.Project;

/**
 * Applies the given action to every project of the build, as it becomes available.
 */
public interface AllProjectsApplicator {
    void allProjects(Action<? super Project> action);
}
