/*
 * Reports daemon state and daemon health as events through the worker. register queues one status
 * action, then hooks an unhealthy listener into the daemon. The daemon state is read only when the
 * worker runs the queued action, but it is stamped with the time given at registration.
 */
package com.torronix.scan.plugin.internal.daemon;

import com.torronix.scan.eventmodel.DaemonState_1_1;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.util.function.LongSupplier;

public final class DaemonStatusEmitter implements EventAction {

    /**
     * A null daemonInfo, as DaemonInfo.create returns when the daemon service is absent, makes
     * this a no-op, so no listener is registered.
     */
    public static void register(Worker worker, EventSink sink, LongSupplier clock, Timestamp time, DaemonInfo daemonInfo) {
        if (daemonInfo == null) {
            return;
        }

        // The worker later calls execute with an EventHandler for this sink.
        worker.enqueue(sink, new DaemonStatusEmitter(time, daemonInfo)::execute);
        daemonInfo.addUnhealthyListener(new UnhealthyListener(worker, sink, clock));
    }

    private Timestamp eventTime;
    private DaemonInfo daemonInfo;

    private DaemonStatusEmitter(Timestamp eventTime, DaemonInfo daemonInfo) {
        this.eventTime = eventTime;
        this.daemonInfo = daemonInfo;
    }

    @Override
    public final void execute(EventHandler handler) {
        // readState may return null on failure, which is why sendIfPresent is used here instead of
        // send.
        DaemonState_1_1 daemonState = daemonInfo.readState();
        handler.sendIfPresent(eventTime, daemonState);
    }

}
