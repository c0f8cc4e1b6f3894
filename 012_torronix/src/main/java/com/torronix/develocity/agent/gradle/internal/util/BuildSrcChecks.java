package com.torronix.develocity.agent.gradle.internal.util;

import org.gradle.api.internal.GradleInternal;
import org.gradle.api.invocation.Gradle;

public final class BuildSrcChecks {

    /**
     * True for the buildSrc build of a build, which Gradle names buildSrc under its parent.
     */
    public static boolean isBuildSrc(Gradle gradle) {
        return gradle.getParent() != null && "buildSrc".equals(((GradleInternal) gradle).getIdentityPath().getName());
    }

    private BuildSrcChecks() {
    }
}
