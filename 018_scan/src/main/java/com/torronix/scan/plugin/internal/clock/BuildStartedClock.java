/*
 * Turns the build-started time from Gradle's BuildScanBuildStartedTime service into a fixed event
 * time on a ScanClock.
 */
package com.torronix.scan.plugin.internal.clock;

import com.torronix.scan.common.gradle.service.GradleServices;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.time.Clock;
import com.torronix.scan.plugin.internal.event.time.ScanClock;

import org.gradle.api.invocation.Gradle;
import org.gradle.internal.scan.time.BuildScanBuildStartedTime;

final class BuildStartedClock {

    static EventTime create(Gradle gradle, Clock clock) {
        // Only a ScanClock can issue a fixed time, so any other Clock is rejected with an
        // IllegalStateException instead of giving a wrong start time.
        if (clock instanceof ScanClock) {
            BuildScanBuildStartedTime buildStartedTime = GradleServices.getService(gradle, BuildScanBuildStartedTime.class);
            long startTime = buildStartedTime.getBuildStartedTime();
            return ((ScanClock) clock).issueFixed(startTime);
        } else {
            throw new IllegalStateException("Expecting synchronized event clock");
        }
    }

    private BuildStartedClock() {}

}
