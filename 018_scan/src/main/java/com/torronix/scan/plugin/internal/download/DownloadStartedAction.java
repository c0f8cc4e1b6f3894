/*
 * Records a download start seen by the reflective listener. It takes a timestamp from the sink's
 * clock, derives a download id from the start info, stores that id under the build operation id,
 * and submits a DownloadStartedEvent.
 */
package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.IdMapper;

import java.util.Map;

import org.gradle.api.Action;

/**
 * Assigns an id to a started download and submits a DownloadStartedEvent.
 */
final class DownloadStartedAction implements Action<DownloadStartInfo> {

    private EventWriter sink;
    private IdMapper idMapper;
    private Map<Object, Long> infoIdMappings;

    DownloadStartedAction(EventWriter sink, IdMapper idMapper, Map<Object, Long> infoIdMappings) {
        this.sink = sink;
        this.idMapper = idMapper;
        this.infoIdMappings = infoIdMappings;
    }

    @Override
    public void execute(DownloadStartInfo info) {
        EventTime startTime = this.sink.getClock().now();

        Long guidValue = this.idMapper.assign(info);

        // The mapper serves only to compute the id; its entry is dropped at once, and the finish
        // side finds the id through infoIdMappings instead.
        this.idMapper.remove(info);

        this.infoIdMappings.put(info.id, guidValue);

        DownloadStartedEvent requestEvent = new DownloadStartedEvent(startTime, guidValue, info);
        this.sink.submit(requestEvent);
    }
}
