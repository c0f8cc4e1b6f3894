package com.torronix.scan.plugin.internal.daemon;

import com.torronix.scan.eventmodel.DaemonState_1_1;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;
import com.torronix.scan.plugin.internal.event.EventWriter;

public final class DaemonStatusEmitter implements EventAction {

    /**
     * Does nothing when daemonInfo is null, which create returns when daemon information is
     * unavailable. Otherwise the state snapshot is queued and unhealthy notifications are hooked
     * up.
     */
    public static void register(EventWriter eventWriter, EventTime time, DaemonInfo daemonInfo) {
        if (daemonInfo == null) {
            return;
        }

        eventWriter.submit(new DaemonStatusEmitter(time, daemonInfo));
        daemonInfo.addUnhealthyListener(new UnhealthyListener(eventWriter));
    }

    private EventTime eventTime;
    private DaemonInfo daemonInfo;

    private DaemonStatusEmitter(EventTime eventTime, DaemonInfo daemonInfo) {
        this.eventTime = eventTime;
        this.daemonInfo = daemonInfo;
    }

    @Override
    public final void execute(EventHandler handler) {
        // readState yields null when extraction fails, which is why sendIfPresent is used here
        // rather than send.
        DaemonState_1_1 daemonState = daemonInfo.readState();
        handler.sendIfPresent(eventTime, daemonState);
    }

}
