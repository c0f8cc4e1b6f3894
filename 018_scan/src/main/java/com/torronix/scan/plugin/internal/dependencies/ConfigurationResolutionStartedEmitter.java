/*
 * Builds the resolution-started event from the listener's project path and the configuration's
 * name, description, visibility and transitivity, read when the action runs. Its static register
 * method submits one action that sends the accumulated ResolutionDataCollector snapshot.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_0;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;
import com.torronix.scan.plugin.internal.event.EventWriter;

public final class ConfigurationResolutionStartedEmitter implements EventAction {

    private EventTime eventTime;
    private Long configurationId;
    private BeforeResolveListener listener;

    ConfigurationResolutionStartedEmitter(BeforeResolveListener listener, EventTime eventTime, Long configurationId) {
        this.listener = listener;
        this.eventTime = eventTime;
        this.configurationId = configurationId;
    }

    @Override
    public final void execute(EventHandler handler) {
        // These configuration properties are read at execution time, so they reflect the
        // configuration then and not at submission.
        ConfigurationResolutionStarted_1_0 configurationResolutionStarted = new ConfigurationResolutionStarted_1_0(
            configurationId,
            listener.parent.project.getPath(),
            listener.configuration.getName(),
            listener.configuration.getDescription(),
            listener.configuration.isVisible(),
            listener.configuration.isTransitive()
        );
        handler.send(eventTime, configurationResolutionStarted);
    }

    public static void register(EventWriter eventWriter, ResolutionDataCollector resolutionData) {
        // The time is taken when registering, but the collector's contents are read only when
        // ResolutionDataEmitter runs.
        EventTime time = eventWriter.getClock().issueNow();
        eventWriter.submit(new ResolutionDataEmitter(time, resolutionData));
    }

}
