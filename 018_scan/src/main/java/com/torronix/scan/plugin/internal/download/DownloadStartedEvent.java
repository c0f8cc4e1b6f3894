/*
 * Sends a network-download-started record for one download id at its start time, with the URI as a
 * string plus the content type and length read from the operation descriptor.
 */
package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.eventmodel.NetworkDownloadActivityStarted_1_0;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

class DownloadStartedEvent implements EventAction {
    private EventTime startTime;
    private Long id;
    private DownloadStartInfo info;

    DownloadStartedEvent(EventTime startTime, Long id, DownloadStartInfo info) {
        this.startTime = startTime;
        this.id = id;
        this.info = info;
    }

    @Override
    public void execute(EventHandler handler) {
        // The id sent is the derived download id, not the build operation id stored in info.
        handler.send(startTime, new NetworkDownloadActivityStarted_1_0(
            this.id,
            this.info.location.toString(),
            this.info.contentType,
            this.info.contentLength
        ));
    }
}
