package com.torronix.scan.plugin.internal.events.settings;

import com.torronix.scan.eventmodel.gradle.IsolatedProjectsSettings_1_0;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.registry.OperationProgressCallback;
import com.torronix.scan.plugin.internal.events.BuildEventSink;

import java.io.Serializable;

import org.gradle.operations.configuration.IsolatedProjectsSettingsFinalizedProgressDetails;

/**
 * Forwards the finalized isolated-projects setting as a build event carrying only the enabled
 * flag.
 */
final class IsolatedProjectsSettingsEvents {

    static void register(BuildEventSink eventSink, BuildOperationRegistry operationRegistry) {
        // One event is posted per progress notification. The Serializable cast makes the
        // registered lambda itself serializable.
        operationRegistry.progress()
            .onProgress(IsolatedProjectsSettingsFinalizedProgressDetails.class, (OperationProgressCallback<Object, IsolatedProjectsSettingsFinalizedProgressDetails> & Serializable) (context, buildOperation, eventContext, details) ->
                eventSink.post(eventContext, new IsolatedProjectsSettings_1_0(details.isEnabled()))
            );
    }

    private IsolatedProjectsSettingsEvents() {
    }

}
