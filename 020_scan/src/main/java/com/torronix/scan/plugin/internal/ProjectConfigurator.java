/*
 * Runs a project action against whichever project the caller decides.
 */
package com.torronix.scan.plugin.internal;

import org.gradle.api.Action;
import org.gradle.api.Project;

public interface ProjectConfigurator {

    void apply(Action<? super Project> action);

}
