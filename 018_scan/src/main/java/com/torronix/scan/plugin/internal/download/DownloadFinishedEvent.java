/*
 * Sends a network-download-finished record for one download id at its finish time, carrying the
 * failure from the DownloadFailureInfo as converted by FailureConverter.
 */
package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.eventmodel.NetworkDownloadActivityFinished_1_0;
import com.torronix.scan.plugin.internal.capture.failure.FailureConverter;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

class DownloadFinishedEvent implements EventAction {
    private EventTime finishTime;
    private Long id;
    private DownloadFailureInfo info;

    DownloadFinishedEvent(EventTime finishTime, Long id, DownloadFailureInfo info) {
        this.finishTime = finishTime;
        this.id = id;
        this.info = info;
    }

    @Override
    public void execute(EventHandler handler) {
        // The id sent is the download id taken from infoIdMappings, not the build operation id
        // held in info.
        handler.send(finishTime, new NetworkDownloadActivityFinished_1_0(
            this.id,
            FailureConverter.convert(this.info.failure)
        ));
    }
}
