/*
 * Closes out a download captured through the reflective listener. It takes the finish time from
 * the sink's clock, removes the operation id from the map filled by DownloadStartedAction to
 * recover the download id, and submits a DownloadFinishedEvent.
 */
package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;

import java.util.Map;

import org.gradle.api.Action;

/**
 * Looks up the id of a finished download and submits a DownloadFinishedEvent.
 */
final class DownloadFinishedAction implements Action<DownloadFailureInfo> {

    private EventWriter sink;
    private Map<Object, Long> infoIdMappings;

    DownloadFinishedAction(EventWriter sink, Map<Object, Long> infoIdMappings) {
        this.sink = sink;
        this.infoIdMappings = infoIdMappings;
    }

    @Override
    public void execute(DownloadFailureInfo info) {
        EventTime finishTime = this.sink.getClock().now();

        Long guidValue = this.infoIdMappings.remove(info.id);
        // This is checked only when JVM assertions are enabled; otherwise a finish with no
        // recorded start goes on with a null id.
        assert guidValue != null;

        DownloadFinishedEvent finishedEvent = new DownloadFinishedEvent(finishTime, guidValue, info);
        this.sink.submit(finishedEvent);
    }
}
