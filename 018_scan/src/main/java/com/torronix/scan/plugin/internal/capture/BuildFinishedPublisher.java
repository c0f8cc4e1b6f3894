/*
 * Turns the end of a build into two events that share one timestamp. The first is a build-finished
 * event carrying the converted build failure, and the second is the event built from the build
 * info. The caller supplies the timestamp.
 */
package com.torronix.scan.plugin.internal.capture;

import com.torronix.scan.eventmodel.BuildFinished_1_0;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.capture.build.BuildInfo;
import com.torronix.scan.plugin.internal.capture.failure.FailureConverter;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.BuildResult;

final class BuildFinishedPublisher implements EventAction {

    /**
     * For a successful build, Gradle's getFailure returns null, and that null is passed straight
     * to FailureConverter.
     */
    private BuildResult buildResult;
    private EventTime sessionId;
    private BuildInfo buildInfo;

    BuildFinishedPublisher(BuildResult buildResult, EventTime sessionId, BuildInfo buildInfo) {
        this.buildResult = buildResult;
        this.sessionId = sessionId;
        this.buildInfo = buildInfo;
    }

    @Override
    public void execute(EventHandler ee) {
        ExceptionTree_1_0 ef = FailureConverter.convert(buildResult.getFailure());
        ee.send(sessionId, new BuildFinished_1_0(ef));
        // Sent after the finished event with the same sessionId value, so both events carry one
        // time.
        ee.send(this.sessionId, buildInfo.toEvent());
    }
}
