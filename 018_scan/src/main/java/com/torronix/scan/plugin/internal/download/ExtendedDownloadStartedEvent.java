/*
 * Sends the newer started record used by the typed operation listeners, carrying the download id,
 * the location and the download type (read, metadata read or list) at the operation's start time.
 */
package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.eventmodel.NetworkDownloadActivityStarted_1_1;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

final class ExtendedDownloadStartedEvent implements EventAction {
    private EventTime startTime;
    private Long id;
    private DownloadRequestInfo info;

    ExtendedDownloadStartedEvent(EventTime startTime, Long id, DownloadRequestInfo info) {
        this.startTime = startTime;
        this.id = id;
        this.info = info;
    }

    @Override
    public void execute(EventHandler handler) {
        // Unlike DownloadStartedEvent, this record carries no content type or length.
        handler.send(this.startTime, new NetworkDownloadActivityStarted_1_1(
            this.id,
            this.info.location,
            this.info.type
        ));
    }
}
