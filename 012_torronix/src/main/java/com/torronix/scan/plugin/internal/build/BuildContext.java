package com.torronix.scan.plugin.internal.build;

import org.gradle.internal.classpath.Instrumented;

/**
 * Where the build runs. With two applications of the plugin in one build, the primary one sets up
 * test acceleration off CI and the secondary one on CI (009's copy of this rule reads it as the
 * CI check).
 */
public final class BuildContext {

    /**
     * True on CI, which sets the CI environment variable.
     */
    public static boolean isPrimaryBuild() {
        String ci = Instrumented.getenv("CI", BuildContext.class.getName());
        return ci != null && !ci.isEmpty() && !"false".equalsIgnoreCase(ci);
    }

    private BuildContext() {
    }
}
