/*
 * Emits an isolated projects settings event whenever a progress notification with
 * IsolatedProjectsSettingsFinalizedProgressDetails arrives, stamped with that notification's own
 * time.
 */
package com.torronix.scan.plugin.internal.events.settings;

import com.torronix.scan.eventmodel.IsolatedProjectsSettings_1_0;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.ProgressListener;
import com.torronix.scan.plugin.internal.events.BuildEventSink;

import java.io.Serializable;

import org.gradle.operations.configuration.IsolatedProjectsSettingsFinalizedProgressDetails;

public final class IsolatedProjectsSettingsEvents {

    /**
     * Only the enabled flag of the details is carried into the event; the context and build
     * operation arguments are not used.
     */
    public static void register(BuildEventSink eventSink, BuildOperationRegistry operationRegistry) {
        operationRegistry.progress()
            .onDetails(IsolatedProjectsSettingsFinalizedProgressDetails.class, (ProgressListener<Object, IsolatedProjectsSettingsFinalizedProgressDetails> & Serializable) (context, buildOperation, eventContext, details) ->
                eventSink.emit(eventContext, new IsolatedProjectsSettings_1_0(details.isEnabled()))
            );
    }

    private IsolatedProjectsSettingsEvents() {
    }

}
