package com.torronix.scan.plugin.internal.testreporting;

import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorDescriptor;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.pts.PtsDataStore;
import com.torronix.scan.plugin.internal.capture.testdistribution.TestDistributionDataStore;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.NullEventSink;
import com.torronix.scan.plugin.internal.events.SwitchableEventSink;
import com.torronix.scan.plugin.internal.events.ids.TestExecutorIdStore;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.service.settings.SettingsFinalization;
import com.torronix.scan.plugin.internal.testing.events.TestEventBridge;

import java.io.Serializable;
import java.util.function.BooleanSupplier;

public final class TestReportingBootstrap {

    public static void start(EventSink eventSink,
                             BuildOperationRegistry operations,
                             ExceptionDataStore exceptionDataStore,
                             SettingsFinalization settingsFinalization,
                             BooleanSupplier testLogging,
                             PtsDataStore ptsDataStore,
                             TestDistributionDataStore testDistributionDataStore,
                             TestExecutorIdStore<ExecutorDescriptor> testExecutorIdStore,
                             BuildAgentVersion gradleVersion) {
        // The switchable sink starts out targeting eventSink and can be redirected later without
        // re-registering listeners.
        SwitchableEventSink switchable = new SwitchableEventSink(eventSink);

        // Once settings are finalized, events either go to the real sink or are discarded.
        settingsFinalization.onFinalized((SettingsFinalization.SerializableSettingsFinalizationAction & Serializable) (ctx, settings) -> {
            // When settings are finalized, events keep going to the real sink only if enabled.
            // Otherwise later events through the switchable sink are discarded.
            switchable.switchTo(settings.isEnabled() ? eventSink : NullEventSink.INSTANCE);
        });

        // Both the raw sink and the switchable one are handed on. Only events emitted through the
        // switchable one are affected by the switch above, and left out while test logging is off
        // as the setting stands when they are written.
        EventSink outputSink = (timestamp, data) -> {
            if (testLogging.getAsBoolean()) {
                switchable.emit(timestamp, data);
            }
        };
        TestEventBridge.register(eventSink, operations, exceptionDataStore, outputSink, ptsDataStore, testDistributionDataStore, testExecutorIdStore, gradleVersion);
    }

}
