/*
 * Builds a clock backed by Gradle's BuildScanClock service, looked up from the build, for versions
 * at or above GRADLE_4_2.
 */
package com.torronix.scan.plugin.internal.event.time;

import org.gradle.api.invocation.Gradle;
import org.gradle.internal.scan.time.BuildScanClock;

import com.torronix.scan.common.gradle.service.ServiceLookup;

final class GradleClocks {

    static Clock create(Gradle gradle) {
        BuildScanClock clock = ServiceLookup.requireService(gradle, BuildScanClock.class);
        return new ScanClock(clock);
    }

}
