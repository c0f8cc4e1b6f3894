package com.torronix.scan.plugin.internal.outputevents;

import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.enterprise.version.known.KnownVersions;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.event.DeferringEventSink;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.event.NoOpEventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.session.userconfig.SettingsFinalizer;

/**
 * Output handlers are registered before settings are final, so they write into a deferring sink
 * whose delegate is chosen later.
 */
public final class DeferringEventRegistry {
    public static void register(
        EventSink eventSink, BuildOperationRegistry operations,
        ExceptionDataStore exceptionDataStore, SettingsFinalizer settingsFinalizer, BuildToolVersion gradleVersion
    ) {
        DeferringEventSink deferringEventSink = new DeferringEventSink();
        settingsFinalizer.onFinalized((__, config) -> {
            // When the configuration is disabled, output events go to a no-op sink instead of the
            // real one.
            EventSink delegate = config.isEnabled() ? eventSink : NoOpEventSink.INSTANCE;
            deferringEventSink.setDelegate(delegate);
        });
        // From this Gradle version on, the logging detail types live in a different package, which
        // needs a different set of handlers.
        if (gradleVersion.isAtLeast(KnownVersions.LOGGING_DETAILS_RELOCATED)) {
            OutputEvents.register(deferringEventSink, operations, exceptionDataStore);
        } else {
            LegacyOutputEvents.register(deferringEventSink, operations, exceptionDataStore);
        }
    }

    private DeferringEventRegistry() {
    }
}
