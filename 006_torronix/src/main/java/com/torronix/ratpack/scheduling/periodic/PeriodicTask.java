package com.torronix.ratpack.scheduling.periodic;

import com.torronix.ratpack.shutdown.TrackedService;

import java.time.Duration;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.ExecController;
import ratpack.exec.Execution;
import ratpack.service.StartEvent;
import ratpack.service.StopEvent;

/**
 * A service that calls {@link #refresh()} in a new execution when the server starts, then again
 * each interval after the previous call returned, until the server stops. It is a tracked service,
 * so it stops before the execution tracker waits for running executions.
 */
public abstract class PeriodicTask implements TrackedService {

    private static final Logger LOG = LoggerFactory.getLogger(PeriodicTask.class);

    private final String name;
    private final ExecController execController;
    private final Duration interval;
    private final boolean enabled;
    private ScheduledFuture<?> future;
    private volatile boolean stopped;

    protected PeriodicTask(String name, ExecController execController, Duration interval) {
        this(name, execController, interval, true);
    }

    /**
     * A disabled task is never scheduled.
     */
    protected PeriodicTask(String name, ExecController execController, Duration interval, boolean enabled) {
        this.name = name;
        this.execController = execController;
        this.interval = interval;
        this.enabled = enabled;
    }

    @Override
    public String getName() {
        return name;
    }

    protected abstract void refresh() throws Exception;

    @Override
    public void onStart(StartEvent event) {
        if (enabled) {
            stopped = false;
            scheduleRun(0);
        }
    }

    @Override
    public void onStop(StopEvent event) {
        synchronized (this) {
            stopped = true;
            if (future != null) {
                future.cancel(false);
            }
        }
    }

    private synchronized void scheduleRun(long delayMillis) {
        if (!stopped) {
            future = execController.getExecutor().schedule(this::run, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    private void run() {
        Execution.fork()
            .onError(e -> LOG.warn("Periodic task {} failed", name, e))
            .onComplete(e -> scheduleRun(Math.max(1, interval.toMillis())))
            .start(e -> refresh());
    }
}
