package com.torronix.scan.plugin.internal.version;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GradleVersion2Test {

    /**
     * The build-start capture picks its paths by these thresholds: parts compare as numbers, a
     * missing part counts as 0, and a pre-release is below its release.
     */
    @Test
    void gradleVersionsCompareByTheirNumbers() {
        assertTrue(GradleVersion2.parse("4.10").isAtLeast(GradleVersions.GRADLE_4_3));
        assertTrue(GradleVersion2.parse("8.10.2").isAtLeast(GradleVersions.GRADLE_4_4));
        assertTrue(GradleVersion2.parse("4.3.0").isAtMost(GradleVersions.GRADLE_4_3));
        assertFalse(GradleVersion2.parse("4.3-rc-1").isAtLeast(GradleVersions.GRADLE_4_3));
        assertFalse(GradleVersion2.parse("2.14").isAtLeast(GradleVersions.GRADLE_3_0));
    }
}
