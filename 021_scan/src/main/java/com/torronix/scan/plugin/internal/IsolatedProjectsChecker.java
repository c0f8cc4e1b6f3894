/*
 * Decides whether isolated projects are on for the running Gradle build, choosing the lookup by
 * version: the BuildFeatures service when the check against b.z passes, else the start parameter
 * when the check against b.I passes, else false.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.version.a.b;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;

import org.gradle.StartParameter;
import org.gradle.api.configuration.BuildFeatures;
import org.gradle.api.internal.StartParameterInternal;

public class IsolatedProjectsChecker {

    public static boolean isIsolatedProjectsEnabled(BuildAgentToolVersion gradleVersion, f_2 gradleServices) {
        if (gradleVersion.a(b.z)) {
            return isolatedProjectsActive(gradleServices);
        } else if (gradleVersion.a(b.I)) {
            return startParameterIsolatedProjects(gradleServices);
        } else {
            return false;
        }
    }

    private static boolean isolatedProjectsActive(f_2 gradleServices) {
        return ((BuildFeatures) gradleServices.b(BuildFeatures.class))
            .getIsolatedProjects()
            .getActive()
            .get();
    }

    private static boolean startParameterIsolatedProjects(f_2 gradleServices) {
        StartParameterInternal startParameter = (StartParameterInternal) gradleServices.b(StartParameter.class);
        // Boolean.TRUE.equals turns an unset or null option value into false.
        return Boolean.TRUE.equals(startParameter.getIsolatedProjects().get());
    }
}
