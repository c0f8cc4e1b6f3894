/*
 * Contract for printing collected deprecations through a FeedbackReporter, with a shared no-op
 * implementation and static helpers that read the muteWarnings, captureOrigin and
 * displayFullStackTrace switches.
 */
package com.torronix.develocity.agent.deprecation;

import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import org.gradle.internal.classpath.Instrumented;

public interface DeprecationReporter {

    /**
     * Shared zero-length origin used when no stack is captured.
     */
    StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    DeprecationReporter NO_OP_REPORTER = new DeprecationReporter() {
        @Override
        public void report(FeedbackReporter reporter) {
            // no-op
        }
    };

    void report(FeedbackReporter reporter);


    static boolean shouldShowWarnings() {
        // Negated, so warnings are shown unless the mute property reads as true.
        return !Instrumented.getBoolean("develocity.deprecation.muteWarnings", "com.torronix.develocity.agent.a.a.d");
    }

    static boolean shouldCaptureOrigin() {
        return Instrumented.getBoolean("develocity.deprecation.captureOrigin", "com.torronix.develocity.agent.a.a.d");
    }

    static boolean shouldDisplayFullStackTrace() {
        return Instrumented.getBoolean("develocity.deprecation.displayFullStackTrace", "com.torronix.develocity.agent.a.a.d");
    }
}
