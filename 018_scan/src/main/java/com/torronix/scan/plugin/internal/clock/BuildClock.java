/*
 * Keeps volatile flags for whether the build clock has been synchronized, locked, or asked to mark
 * the start or finish, and picks the start-time source by Gradle version. A start or finish
 * request stays pending only while the clock is neither synchronized nor locked.
 */
package com.torronix.scan.plugin.internal.clock;

import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.time.Clock;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import org.gradle.api.invocation.Gradle;

public final class BuildClock {

    /**
     * Volatile, so a flag set on one thread is seen by readers on other threads without extra
     * locking.
     */
    private volatile boolean synchronizedFlag;
    private volatile boolean startRequested;
    private volatile boolean finishRequested;
    private volatile boolean locked;

    /**
     * Gradle 4.2 and later take the build-started service time through BuildStartedClock; older
     * versions fall back to the request metadata start time in StartTimeClock.
     */
    public static EventTime create(Gradle gradle, GradleVersion2 gradleVersion, Clock clock) {
        if (gradleVersion.isAtLeast(GradleVersions.GRADLE_4_2)) {
            return BuildStartedClock.create(gradle, clock);
        } else {
            return StartTimeClock.create(gradle, clock);
        }
    }

    public final void markSynchronized() {
        this.synchronizedFlag = true;
    }

    public final void markStartRequested() {
        this.startRequested = true;
    }

    public final void markFinishRequested() {
        this.finishRequested = true;
    }

    public final void lock() {
        this.locked = true;
    }

    public final boolean isSynchronized() {
        return this.synchronizedFlag;
    }

    /**
     * Example: after markStartRequested and then lock, this returns false, because a locked clock
     * counts as settled.
     */
    public final boolean isStartPending() {
        return startRequested && !isSettled();
    }

    public final boolean isFinishPending() {
        return finishRequested && !isSettled();
    }

    private boolean isSettled() {
        return synchronizedFlag || locked;
    }

}
