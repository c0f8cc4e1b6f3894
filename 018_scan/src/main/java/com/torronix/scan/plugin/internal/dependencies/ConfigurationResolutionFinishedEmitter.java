/*
 * Event action that turns a captured Gradle ResolutionResult into result data through the shared
 * ResolutionDataTracker and sends the finished event with the configuration id. The conversion
 * happens when the handler runs it, not when resolution ends.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.eventmodel.ConfigurationResolutionFinished_2_0;
import com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_2_0;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.api.artifacts.result.ResolutionResult;

final class ConfigurationResolutionFinishedEmitter implements EventAction {

    private ResolutionResult resolutionResult;
    private EventTime eventTime;
    private Long configurationId;
    private AfterResolveListener parent;

    ConfigurationResolutionFinishedEmitter(AfterResolveListener parent, ResolutionResult resolutionResult, EventTime eventTime, Long configurationId) {
        this.parent = parent;
        this.resolutionResult = resolutionResult;
        this.eventTime = eventTime;
        this.configurationId = configurationId;
    }

    @Override
    public final void execute(EventHandler handler) {
        // parent.parent reaches the ConfigurationListener that owns the tracker shared by all
        // configurations.
        ConfigurationResolutionResult_2_0 resolutionResultData = parent.parent.resolutionData.toResultData(resolutionResult);
        ConfigurationResolutionFinished_2_0 configurationResolutionFinished = new ConfigurationResolutionFinished_2_0(configurationId, resolutionResultData);
        handler.send(eventTime, configurationResolutionFinished);
    }

}
