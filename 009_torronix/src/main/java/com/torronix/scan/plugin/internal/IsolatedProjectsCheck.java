/*
 * Reports whether isolated projects is switched on, answering false on Gradle versions below the
 * supported threshold without reading the option.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;

import org.gradle.StartParameter;
import org.gradle.api.internal.StartParameterInternal;

public class IsolatedProjectsCheck {
    public static boolean isIsolatedProjectsEnabled(BuildAgentToolVersion version, StartParameter startParameter) {
        if (version.isAtLeast(GradleVersions.ISOLATED_PROJECTS_SUPPORT)) {
            return isIsolatedProjects(startParameter);
        } else {
            return false;
        }
    }

    // Only reached on Gradle versions that offer the isolated projects option
    private static boolean isIsolatedProjects(StartParameter startParameter) {
        // Casts to Gradle's internal start parameter type; Boolean.TRUE.equals treats a null value
        // as disabled.
        return Boolean.TRUE.equals(((StartParameterInternal) startParameter).getIsolatedProjects().get());
    }
}
