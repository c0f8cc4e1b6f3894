/*
 * Reads the build start time from Gradle's BuildRequestMetaData service and issues it as a
 * pre-init event time on the given clock.
 */
package com.torronix.scan.plugin.internal.clock;

import com.torronix.scan.common.gradle.service.GradleServices;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.time.Clock;

import org.gradle.api.invocation.Gradle;
import org.gradle.initialization.BuildRequestMetaData;

final class StartTimeClock {

    static EventTime create(Gradle gradle, Clock clock) {
        BuildRequestMetaData buildRequestMetaData = GradleServices.getService(gradle, BuildRequestMetaData.class);
        // The time comes from the request's build time clock, so it is the moment the build was
        // requested and not the moment this runs.
        long startTime = buildRequestMetaData.getBuildTimeClock().getStartTime();
        return clock.issuePreInit(startTime);
    }

    private StartTimeClock() {}

}
