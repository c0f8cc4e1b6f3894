/*
 * Event action that sends one daemon-unhealthy event carrying the reason string, stamped with the
 * time captured when the daemon reported it.
 */
package com.torronix.scan.plugin.internal.daemon;

import com.torronix.scan.eventmodel.DaemonUnhealthy_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

final class DaemonUnhealthyEmitter implements EventAction {

    private Timestamp eventTime;
    private String reason;

    DaemonUnhealthyEmitter(Timestamp eventTime, String reason) {
        this.eventTime = eventTime;
        this.reason = reason;
    }

    @Override
    public final void execute(EventHandler handler) {
        DaemonUnhealthy_1_0 daemonUnhealthy = new DaemonUnhealthy_1_0(reason);
        handler.send(eventTime, daemonUnhealthy);
    }

}
