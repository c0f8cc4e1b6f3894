package com.torronix.scan.plugin.internal.daemon;

import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;

import org.gradle.api.Action;

final class UnhealthyListener implements Action<String> {

    private EventWriter sink;

    UnhealthyListener(EventWriter sink) {
        this.sink = sink;
    }

    @Override
    public final void execute(String reason) {
        // The time is taken when the daemon reports unhealthy, not later when the queued action
        // runs.
        EventTime time = sink.getClock().issueNow();
        sink.submit(new DaemonUnhealthyEmitter(time, reason));
    }

}
