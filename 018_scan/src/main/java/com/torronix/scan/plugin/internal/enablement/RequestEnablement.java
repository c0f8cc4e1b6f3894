/*
 * Maps Gradle's BuildScanRequest service to ScanEnablement; ScanEnablement consults it on Gradle
 * 3.4 up to 4.0 and falls back to the system property when this yields NONE.
 */
package com.torronix.scan.plugin.internal.enablement;

import com.torronix.scan.agent.gradle.service.GradleServices;

import org.gradle.api.invocation.Gradle;
import org.gradle.internal.scan.BuildScanRequest;

final class RequestEnablement {
    private RequestEnablement() {}

    static ScanEnablement resolve(Gradle gradle) {
        BuildScanRequest request = GradleServices.lookup(gradle, BuildScanRequest.class);
        // Requested wins over disabled if both are set.
        if (request.collectRequested()) {
            return ScanEnablement.ENABLED;
        }

        if (request.collectDisabled()) {
            return ScanEnablement.DISABLED;
        }

        return ScanEnablement.NONE;
    }
}
