package com.torronix.ratpack.concurrency;

import com.torronix.ratpack.mdc.ExecMdc;

import java.time.Duration;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

import ratpack.exec.ExecController;
import ratpack.exec.ExecStarter;
import ratpack.exec.Execution;

public final class Forks {

    private Forks() {}

    /**
     * Fork an execution with some basic error handling.
     */
    public static ExecStarter fork(Class<?> forkSite, String description) {
        // The fork site class picks the logger, so failures are reported under the caller's name.
        return Execution.fork().onError(t -> LoggerFactory.getLogger(forkSite).error("Forked operation '{}' failed", description, t));
    }

    /**
     * Fork an operation after a duration, with some basic error handling.
     *
     * The returned handle can be used to cancel the scheduled fork.
     */
    public static ScheduledCancellation forkDeferred(Class<?> forkSite, String description, Duration waitFor, Runnable runnable) {
        ExecController execController = ExecController.require();
        // Captured now, on the calling execution, because the scheduled task runs later outside
        // it.
        ExecMdc.ExecRegistrar parentContext = ExecMdc.currentRegistrar();
        // The fork is created only after the delay, so a cancelled schedule starts no execution at
        // all.
        ScheduledFuture<?> future = execController.getEventLoopGroup().schedule(() -> {
            ExecStarter starter = execController.fork().onError(t ->
                    LoggerFactory.getLogger(forkSite).error("Deferred operation '{}' failed",  description, t));
            // The captured registrar is applied to the starter before start, so the deferred
            // execution gets the caller's context.
            parentContext.register(starter);
            starter.start(e -> runnable.run());
        }, waitFor.toMillis(), TimeUnit.MILLISECONDS);
        return new ScheduledCancellation(future);
    }

}
