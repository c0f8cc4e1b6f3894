package com.torronix.scan.plugin.internal.enablement;

import com.torronix.scan.plugin.internal.ScanLogger;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import org.gradle.api.invocation.Gradle;

/**
 * Resolves whether build scan creation is enabled.
 */
public enum ScanEnablement {

    /**
     * Scan has not been explicitly enabled or disabled.
     */
    NONE,

    /**
     * Scan has been enabled (capture should take place).
     */
    ENABLED,

    /**
     * Scan has been disabled (capture should not take place).
     */
    DISABLED;

    /**
     * On Gradle 4.0 and later, a decision in the build scan config overrides the system property.
     * The system property is still always resolved, so its warnings are still logged. From 3.4,
     * the scan request wins and the property is read only when the request says nothing.
     */
    public static ScanEnablement resolve(Gradle gradle, GradleVersion2 gradleVersion, ScanLogger logger) {
        if (gradleVersion.isAtLeast(GradleVersions.GRADLE_4_0)) {
            ScanEnablement enablement = SystemPropertyEnablement.resolve(gradle, gradleVersion, logger);
            ScanEnablement configEnablement = ConfigEnablement.resolve(gradle);
            return configEnablement == ScanEnablement.NONE ? enablement : configEnablement;
        } else if (gradleVersion.isAtLeast(GradleVersions.GRADLE_3_4)) {
            ScanEnablement enablement = RequestEnablement.resolve(gradle);
            return enablement == ScanEnablement.NONE ? SystemPropertyEnablement.resolve(gradle, gradleVersion, logger) : enablement;
        } else {
            return SystemPropertyEnablement.resolve(gradle, gradleVersion, logger);
        }
    }
}
