/*
 * Sends each sampling tick to every collector, running each one on its own single-thread executor.
 * A monitor thread watches every run and cancels it after a timeout. collect2 skips a collector
 * whose previous run is still pending, so a slow collector loses ticks instead of queueing them.
 * Timeouts, cancellations and failures are counted for snapshot() and recordMetrics(), except when
 * caused by the shared collectingStopped flag. shutdown, shutdownNow and awaitTermination stop the
 * threads gracefully or forcibly.
 */
package com.torronix.scan.plugin.internal.resourceusage.capture.samplers;

import com.torronix.enterprise.java.actions.ActionChain;
import com.torronix.scan.plugin.internal.events.dispatch.EventSink;
import com.torronix.scan.plugin.internal.events.dispatch.UserDataFactory;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.resourceusage.ResourceCapturingDecorator;
import com.torronix.scan.plugin.internal.resourceusage.model.Aggregates;
import com.torronix.scan.plugin.internal.resourceusage.capture.ExecutorFactory;

import java.io.Serializable;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.gradle.internal.classpath.Instrumented;

public class CollectorScheduler {

    private final FeedbackReporter feedbackReporter;
    private final ResourceCapturingDecorator capturingDecorator;
    private final int shutdownGraceMillis;
    private final AtomicBoolean collectingStopped;

    private final List<Collector> collectors;
    private final ExecutorService monitorExecutor;
    /**
     * Keyed by collector name, so names must be distinct. A later collector with the same name
     * replaces the earlier executor in this map.
     */
    private final Map<String, ExecutorService> collectorExecutors = new HashMap<>();
    /**
     * Maps a collector name to the monitor future of its current run. An entry stays until that
     * run completes or times out.
     */
    private final Map<String, Future<?>> pendingTasks = new HashMap<>();

    private final int timeoutMillis;

    private final boolean capturingStats;
    /**
     * A plain int because only collect2 updates it. The error counters are atomic because monitor
     * threads update them.
     */
    private int collectCalls;
    private final AtomicInteger erroredCalls = new AtomicInteger();
    private final AtomicInteger cancelledOrRejectedCalls = new AtomicInteger();

    public CollectorScheduler(FeedbackReporter feedbackReporter, ResourceCapturingDecorator capturingDecorator, int shutdownGraceMillis, AtomicBoolean collectingStopped, List<Collector> collectors) {
        this.feedbackReporter = feedbackReporter;
        this.capturingDecorator = capturingDecorator;
        this.shutdownGraceMillis = shutdownGraceMillis;
        this.collectingStopped = collectingStopped;
        this.collectors = collectors;

        // the monitoring threads are minimal (just an await), so having one per metric is acceptable
        this.monitorExecutor = ExecutorFactory.newFixedPool(collectors.size(), "Resource Usage Collector Monitoring %s");

        // each collector runs on its own single-thread executor
        for (Collector collector : collectors) {
            collectorExecutors.put(collector.getName(), ExecutorFactory.newSingleThread("Resource Usage Collector " + collector.getName()));
        }

        this.timeoutMillis = readTimeoutMillis();
        this.capturingStats = Instrumented.getBoolean("scan.resource-usage.internal.capturingStats", "com.torronix.scan.plugin.internal.resourceusage.capture.a.d");
    }

    /**
     * Finished entries are dropped first, so a collector whose last run is done becomes eligible
     * again. A timestamp not newer than the latest stored one ends the call. For example, a
     * collector that takes 1.5 periods is still pending at the next tick and runs only every
     * second tick.
     */
    public void collect2(long timestampMillis, Aggregates aggregates) {
        // clear entries whose tasks are done
        pendingTasks.entrySet().removeIf((Predicate<Map.Entry<String, Future<?>>> & Serializable) e -> e.getValue().isDone());

        if (!isNewerTimestamp(timestampMillis, aggregates.timestamps)) {
            return;
        }
        int index = aggregates.indexFor(timestampMillis);

        // Counts every tick that passed the timestamp check, even when all collectors were
        // skipped.
        collectCalls++;
        // computeIfAbsent stores nothing when the function returns null, so no run is started
        // after stop.
        collectors.forEach((Consumer<Collector> & Serializable) c -> pendingTasks.computeIfAbsent(c.getName(), (Function<String, Future<?>> & Serializable) name -> collectingStopped.get() ? null : submitWithTimeout(name, (Runnable & Serializable) () -> capturingDecorator.run((Runnable & Serializable) () -> c.collectMetrics(aggregates, index)), timeoutMillis)));
    }

    public CollectorStats snapshot() {
        // Takes the counter values at this moment, and adds each collector's own stats object.
        return new CollectorSummary(collectCalls, erroredCalls.get(), cancelledOrRejectedCalls.get(), collectors.stream().map((Function<Collector, CollectorStats> & Serializable) Collector::getStats).collect(Collectors.toList()));
    }

    public void recordMetrics(EventSink dataCapturer, Timestamp eventContext) {
        // Emits one flag entry per kind of problem, not the counts themselves.
        if (erroredCalls.get() > 0) {
            dataCapturer.capture(eventContext, UserDataFactory.of("resource-usage-failure"));
        }
        if (cancelledOrRejectedCalls.get() > 0) {
            dataCapturer.capture(eventContext, UserDataFactory.of("resource-usage-cancelled"));
        }
        collectors.forEach((Consumer<Collector> & Serializable) c -> c.recordUserData(dataCapturer, eventContext));
    }

    public void shutdown() {
        // Runs already in progress may finish, but no new runs are accepted.
        collectorExecutors.values().forEach(ExecutorService::shutdown);
        monitorExecutor.shutdown();
    }

    public void shutdownNow() {
        // Calls shutdownNow on every collector executor and then on the monitor pool, interrupting
        // runs in progress.
        ActionChain.create().addAll(collectorExecutors.values(), (ActionChain.ElementAction<ExecutorService, ?> & Serializable) ExecutorService::shutdownNow).add((ActionChain.Action<?> & Serializable) monitorExecutor::shutdownNow).run();
    }

    /**
     * One grace period is shared by all waits, but each wait gets at least timeoutMillis. For
     * example, with a grace of 10000 ms and a timeout of 5000 ms, if earlier waits used 7000 ms
     * the next gets max(3000, 5000) = 5000 ms. The total can therefore exceed the grace period.
     */
    public boolean awaitTermination() throws InterruptedException {
        boolean ok = true;
        // apply grace period to the whole shutdown operation
        Instant started = Instant.now();
        for (ExecutorService s : collectorExecutors.values()) {
            ok &= s.awaitTermination(remainingMillis(started), TimeUnit.MILLISECONDS);
        }
        ok &= monitorExecutor.awaitTermination(remainingMillis(started), TimeUnit.MILLISECONDS);
        return ok;
    }

    private long remainingMillis(Instant started) {
        // at least the per-collection timeout
        return Math.max(shutdownGraceMillis - started.until(Instant.now(), ChronoUnit.MILLIS), timeoutMillis);
    }

    /**
     * Falls back to 5000 ms when the property is absent or not an integer.
     */
    private static int readTimeoutMillis() {
        try {
            return Integer.parseInt(Instrumented.systemProperty("scan.resource-usage.internal.metricCollectionTimeoutMillis", "com.torronix.scan.plugin.internal.resourceusage.capture.a.d"));          // 5s default
        } catch (NumberFormatException e) {
            return 5_000;
        }
    }

    /**
     * Returns the monitor's future, not the run's, so the pending entry lasts until the outcome
     * has been handled. The timeout starts when the monitor begins waiting, so it includes time
     * the run spends queued on the collector thread.
     */
    private Future<?> submitWithTimeout(String collector, Runnable action, long timeoutMillis) {
        // run the action on the collector's own thread and watch it with a timeout from a monitor thread
        Future<?> future = collectorExecutors.get(collector).submit(action);
        return monitorExecutor.submit((Runnable & Serializable) () -> {
            try {
                future.get(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (TimeoutException | CancellationException e) {
                if (!collectingStopped.get()) {
                    cancelledOrRejectedCalls.incrementAndGet();
                    if (capturingStats) {
                        feedbackReporter.warn("[Resource-Usage] Capturing problem: " + collector + ": " + e.getClass().getSimpleName());
                    }
                }
                // Cancelling with interruption tries to free the collector thread before its next
                // tick.
                future.cancel(true);     // if not already cancelled (rejected), try this
            } catch (ExecutionException e) {
                // Wraps what collectMetrics threw. BaseCollector rethrows only while capture has
                // not been stopped.
                if (!collectingStopped.get()) {
                    erroredCalls.incrementAndGet();
                    if (capturingStats) {
                        feedbackReporter.error("[Resource-Usage] Capturing problem: " + collector + ": " + e.getCause().getMessage(), e);
                    }
                }
            } catch (InterruptedException e) {
                if (!collectingStopped.get()) {
                    cancelledOrRejectedCalls.incrementAndGet();
                }
                // Restores the interrupt status that was cleared when InterruptedException was
                // thrown.
                Thread.currentThread().interrupt();
            }
        });
    }

    /**
     * For example, with stored timestamps [1000, 2000], the values 2000 and 1500 are rejected and
     * 2500 is accepted.
     */
    private static boolean isNewerTimestamp(long capturedTimestamp, List<Long> timestamps) {
        // samples must arrive in increasing timestamp order; old or repeated timestamps are ignored

        if (timestamps.isEmpty()) {
            return true;
        }

        long latestTimestamp = timestamps.get(timestamps.size() - 1);
        if (capturedTimestamp > latestTimestamp) {
            return true;
        }  else {
            return false;
        }
    }

    /**
     * Keeps the three counters as they were at snapshot time. The children are the collectors' own
     * stats objects.
     */
    static class CollectorSummary implements CollectorStats {
        private final int collectCalls;
        private final int erroredCalls;
        private final int cancelledOrRejectedCalls;
        private final List<CollectorStats> children;

        CollectorSummary(int collectCalls, int erroredCalls, int cancelledOrRejectedCalls, List<CollectorStats> children) {
            this.collectCalls = collectCalls;
            this.erroredCalls = erroredCalls;
            this.cancelledOrRejectedCalls = cancelledOrRejectedCalls;
            this.children = children;
        }

        @Override
        public String toString() {
            return "collectCalls: " + collectCalls + ", erroredCalls: " + erroredCalls + ", cancelledOrRejectedCalls: " + cancelledOrRejectedCalls + ", " + children;
        }
    }
}
