/*
 * Wraps the BuildScanPlugin logger and decides, once in create, whether error() prints full stack
 * traces. The flag is read only on Gradle 2.14 or newer. create loads ShowStacktrace through
 * Gradle's class loader and calls getShowStacktrace reflectively; any value other than
 * INTERNAL_EXCEPTIONS turns the flag on. On older Gradle, or when the class is absent, it stays
 * false.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.plugin.BuildScanPlugin;
import com.torronix.scan.plugin.internal.reflect.Reflect;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

public final class ScanLogger {
    private final Logger logger;
    private final boolean showStacktrace;

    private ScanLogger(Logger logger, boolean showStacktrace) {
        this.logger = logger;
        this.showStacktrace = showStacktrace;
    }

    public void error(String message, Exception e) {
        if (showStacktrace) {
            logger.error(message, e);
        } else {
            // Without the flag, only the exception's class and message are shown: "Upload failed"
            // with an IOException whose message is "timeout" logs "Upload
            // failed:\njava.io.IOException: timeout".
            logger.error(message + ":\n" + e.getClass().getName() + ": " + e.getMessage());
        }
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public static ScanLogger create(Gradle gradle, GradleVersion2 gradleVersion) {
        Logger logger = Logging.getLogger(BuildScanPlugin.class);
        boolean showStacktrace = false;
        if (gradleVersion.isAtLeast(GradleVersions.GRADLE_2_14)) {
            Class showStacktraceClass = Reflect.findClass("org.gradle.api.logging.configuration.ShowStacktrace", gradle.getClass().getClassLoader());
            if (showStacktraceClass != null) {
                Object stacktraceValue = Reflect.callMethod(gradle.getStartParameter(), "getShowStacktrace", showStacktraceClass);
                showStacktrace = !((Enum) stacktraceValue).name().equals("INTERNAL_EXCEPTIONS");
            } else {
                Logging.getLogger(ScanLogger.class).debug("Cannot determine stack trace flag due to class {} not being available", "org.gradle.api.logging.configuration.ShowStacktrace");
            }
        }
        return new ScanLogger(logger, showStacktrace);
    }
}
