/*
 * Captures the instant the application started, read once from the injected Clock; the second
 * constructor takes a fixed instant instead.
 */
package com.torronix.ratpack.appmeta.version;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.time.Clock;
import java.time.Instant;

@Singleton
public final class AppStartTime {

    public final Instant startTime;

    @Inject
    public AppStartTime(Clock clock) {
        this(clock.instant());
    }

    public AppStartTime(Instant at) {
        startTime = at;
    }

}
