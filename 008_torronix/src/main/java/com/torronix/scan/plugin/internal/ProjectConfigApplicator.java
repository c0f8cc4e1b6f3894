/*
 * Applies one configuration action to the projects each implementation selects.
 */
package com.torronix.scan.plugin.internal;

import org.gradle.api.Action;
import org.gradle.api.Project;

public interface ProjectConfigApplicator {
    void apply(Action<? super Project> configAction);
}
