/*
 * Routes captured build log output to the event sink, gated by the finalized settings. A
 * FilteringEventSink wraps the real sink and goes to exactly one of the two log wirings, chosen by
 * Gradle version. A settings listener later points it at the real sink or at NullEventSink, so the
 * log listeners never check the setting themselves.
 */
package com.torronix.scan.plugin.internal.logging;

import com.torronix.enterprise.version.buildagent.GradleVersion;
import com.torronix.enterprise.version.constants.GradleVersionConstants;
import com.torronix.scan.plugin.internal.capture.exceptions.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.FilteringEventSink;
import com.torronix.scan.plugin.internal.events.NullEventSink;
import com.torronix.scan.plugin.internal.operations.listeners.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.service.settings.FinalizedSettingsSource;

import java.io.Serializable;

public final class BuildEventWiring {

    public static void register(BuildEventSink eventSink,
                                BuildOperationRegistry operations,
                                ExceptionDataStore exceptionDataStore,
                                FinalizedSettingsSource settingsFinalization,
                                GradleVersion gv) {
        FilteringEventSink filteringSink = new FilteringEventSink(eventSink);

        settingsFinalization.addListener((FinalizedSettingsSource.FinalizedSettingsListener & Serializable) (source, settings) ->
            filteringSink.setSink(settings.isEnabled() ? eventSink : NullEventSink.INSTANCE));

        // At or above this version the detail classes live in
        // org.gradle.internal.operations.logging; older versions use the legacy package.
        if (gv.isAtLeast(GradleVersionConstants.RELOCATED_LOGGING_OPERATION_DETAILS)) {
            LogEventWiring.register(filteringSink, operations, exceptionDataStore);
        } else {
            LegacyLogEventWiring.register(filteringSink, operations, exceptionDataStore);
        }
    }
}
