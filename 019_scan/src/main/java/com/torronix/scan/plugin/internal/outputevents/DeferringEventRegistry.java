/*
 * Routes build output events through a sink whose destination is chosen once settings are
 * finalized, and picks the output-event handlers that match the running Gradle version. Every
 * output event first passes a build-logging check and then goes to the FilteringEventSink. That
 * sink's delegate becomes the real sink if the finalized configuration is enabled, and
 * NullEventSink otherwise.
 */
package com.torronix.scan.plugin.internal.outputevents;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.FilteringEventSink;
import com.torronix.scan.plugin.internal.events.NullEventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.service.settings.SettingsFinalization;

import java.util.function.BooleanSupplier;

public final class DeferringEventRegistry {
    public static void register(
        BuildEventSink eventSink, BuildOperationRegistry operations,
        ExceptionDataStore exceptionDataStore, SettingsFinalization settingsFinalizer, BooleanSupplier buildLogging, BuildAgentVersion gradleVersion
    ) {
        FilteringEventSink deferringEventSink = new FilteringEventSink(eventSink);
        // The delegate swap happens inside the finalization callback, so the choice between the
        // real sink and the null sink is made only after settings are final.
        settingsFinalizer.onFinalized((__, config) -> {
            BuildEventSink delegate = config.isEnabled() ? eventSink : NullEventSink.INSTANCE;
            deferringEventSink.replaceDelegate(delegate);
        });
        // Output is left out while build logging is off, as the setting stands when it is written.
        EventSink outputSink = (timestamp, data) -> {
            if (buildLogging.getAsBoolean()) {
                deferringEventSink.emit(timestamp, data);
            }
        };
        // Gradle versions from RELOCATED_LOGGING_OPERATION_DETAILS onward use the relocated
        // logging detail classes handled by OutputEvents; older versions use LegacyOutputEvents.
        if (gradleVersion.isAtLeast(GradleVersions.RELOCATED_LOGGING_OPERATION_DETAILS)) {
            OutputEvents.register(outputSink, operations, exceptionDataStore);
        } else {
            LegacyOutputEvents.register(outputSink, operations, exceptionDataStore);
        }
    }

    private DeferringEventRegistry() {
    }
}
