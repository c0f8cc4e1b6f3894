/*
 * Describes WebSocket heartbeat ping settings as an immutable value that can be built from system
 * properties, from explicit values, or as a disabled form. fromSystemProperties resolves the ping
 * interval from two properties with a 10-second fallback, reads the failure limit with a default
 * of 2, and always uses the 5-second initial delay.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket.heartbeat;

import java.time.Duration;

import com.torronix.enterprise.testdistribution.common.client.http.DurationSystemProperty;
import org.gradle.internal.classpath.Instrumented;
import org.immutables.value.Value;

@Value.Immutable
public interface PingSettings {
    static PingSettings fromSystemProperties() {
        // The develocity.* property takes precedence over the gradle.* one
        Duration periodSetting = DurationSystemProperty.getDuration(
            "develocity.internal.testdistribution.webSocketPingInterval",
            DurationSystemProperty.getDuration(
                "gradle.internal.testdistribution.webSocketPingInterval",
                defaultPeriod
            )
        );

        // A non-numeric property value makes parseInt throw NumberFormatException; any parsed
        // integer, including zero or negative, is passed on unchanged.
        int maxPingFailuresSetting = Integer.parseInt(
            Instrumented.systemProperty(
                "develocity.internal.testdistribution.webSocketPingMaxFailures",
                String.valueOf(2),
                "com.torronix.enterprise.testdistribution.common.client.websocket.a.h"
            )
        );

        return of(
            defaultInitialDelay,
            periodSetting,
            maxPingFailuresSetting
        );
    }

    static PingSettings of(Duration initialDelay, Duration period, int maxPingFailures) {
        return ImmutablePingSettings.builder()
            .isEnabled(true).initialDelay(initialDelay).period(period).maxPingFailures(maxPingFailures)
            .build();
    }

    /**
     * Every attribute is still set because the builder requires all of them; the period reuses the
     * 5-second initial delay.
     */
    static PingSettings disabled() {
        return ImmutablePingSettings.builder()
            .isEnabled(false).initialDelay(defaultInitialDelay).period(defaultInitialDelay).maxPingFailures(2)
            .build();
    }

    boolean isEnabled();

    Duration getPeriod();

    Duration getInitialDelay();

    int getMaxPingFailures();

    /**
     * Interface fields are implicitly public static final constants shared by the factory methods.
     */
    Duration defaultInitialDelay = Duration.ofSeconds(5);
    Duration defaultPeriod = Duration.ofSeconds(10);
}
