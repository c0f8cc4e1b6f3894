/*
 * Event action that snapshots the ResolutionDataCollector when the handler runs it and sends the
 * data with the time captured at submission.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_0;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

final class ResolutionDataEmitter implements EventAction {

    private EventTime eventTime;
    private ResolutionDataCollector data;

    ResolutionDataEmitter(EventTime eventTime, ResolutionDataCollector resolutionData) {
        this.eventTime = eventTime;
        this.data = resolutionData;
    }

    @Override
    public final void execute(EventHandler handler) {
        ConfigurationResolutionData_1_0 resolutionData = data.toData();
        handler.send(eventTime, resolutionData);
    }

}
