/*
 * Receives each unhealthy notification from the daemon and queues a DaemonUnhealthyEmitter on the
 * worker.
 */
package com.torronix.scan.plugin.internal.daemon;

import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.util.function.LongSupplier;

import org.gradle.api.Action;

final class UnhealthyListener implements Action<String> {

    private Worker worker;
    private EventSink sink;
    private LongSupplier clock;

    UnhealthyListener(Worker worker, EventSink sink, LongSupplier clock) {
        this.worker = worker;
        this.sink = sink;
        this.clock = clock;
    }

    @Override
    public final void execute(String reason) {
        // The timestamp is taken when the notification arrives, not when the worker later sends
        // the event.
        Timestamp time = Timestamp.of(clock.getAsLong());
        worker.enqueue(sink, new DaemonUnhealthyEmitter(time, reason)::execute);
    }

}
