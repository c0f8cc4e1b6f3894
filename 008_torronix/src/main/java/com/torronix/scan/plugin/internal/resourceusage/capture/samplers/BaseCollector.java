/*
 * Wraps one sampling call for each resource sampler. collectMetrics skips work once stopped, times
 * one collect call and records its duration. On failure it asks the subclass, via the update
 * executor, to mark that sample index as failed, then rethrows so the scheduler's monitor counts
 * the error. Per-collector test flags can inject errors or a 10-second delay. The constructor
 * calls getName(), so subclasses must return a name before their own fields are set.
 */
package com.torronix.scan.plugin.internal.resourceusage.capture.samplers;

import com.torronix.scan.plugin.internal.events.dispatch.EventSink;
import com.torronix.scan.plugin.internal.events.dispatch.UserDataEntry;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.resourceusage.model.Aggregates;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.gradle.internal.classpath.Instrumented;

public abstract class BaseCollector implements Collector {

    /**
     * Synchronized because collectMetrics can run on different threads. Counting from 0, calls 5,
     * 10, 15 and so on return true.
     */
    private static final class SampleCounter {
        private int count = 0;

        synchronized boolean isFifthCall() {
            count++;
            return count % 5 == 0;
        }
    }

    private final CollectorStats.DurationStats stats;
    final AggregateUpdateExecutor updateExecutor;
    protected final AtomicBoolean collectingStopped;
    private final boolean globalSyntheticErrorEnabled;
    private final boolean partialSyntheticErrorEnabled;
    private final boolean partialTimeoutEnabled;
    private final SampleCounter sampler = new SampleCounter();

    BaseCollector(AggregateUpdateExecutor updateExecutor, AtomicBoolean collectingStopped) {
        this.updateExecutor = updateExecutor;
        this.collectingStopped = collectingStopped;
        this.stats = new CollectorStats.DurationStats(getName());
        // Each flag name ends with getName(), so every collector can be targeted on its own.
        this.globalSyntheticErrorEnabled = Instrumented.getBoolean("scan.resource-usage.internal.globalSyntheticError." + this.getName(), "com.torronix.scan.plugin.internal.resourceusage.capture.a.b");
        this.partialSyntheticErrorEnabled = Instrumented.getBoolean("scan.resource-usage.internal.partialSyntheticError." + this.getName(), "com.torronix.scan.plugin.internal.resourceusage.capture.a.b");
        this.partialTimeoutEnabled = Instrumented.getBoolean("scan.resource-usage.internal.partialTimeout." + this.getName(), "com.torronix.scan.plugin.internal.resourceusage.capture.a.b");
    }

    @Override
    @SuppressFBWarnings("INFORMATION_EXPOSURE_THROUGH_AN_ERROR_MESSAGE")
    public void collectMetrics(Aggregates aggregateInstance, int index) {
        try {
            if (collectingStopped.get()) {
                return;
            }
            // The recorded duration includes any injected delay as well as collect itself.
            long startTime = System.currentTimeMillis();
            if (globalSyntheticErrorEnabled) {
                throw new RuntimeException("Synthetic error triggered for " + this.getName());
            }
            if (partialSyntheticErrorEnabled && sampler.isFifthCall()) {
                throw new RuntimeException("Synthetic error triggered for " + this.getName());
            }
            if (partialTimeoutEnabled && sampler.isFifthCall()) {
                try {
                    Thread.sleep(10_000);
                } catch (InterruptedException e) {
                    // swallow
                }
            }
            collect(aggregateInstance, index);
            long endTime = System.currentTimeMillis();
            stats.record(endTime - startTime);
        } catch (Throwable e) {
            // Throwable also covers errors. After stop nothing is recorded or rethrown, so
            // failures caused by shutdown interrupts stay silent.
            if (!collectingStopped.get()) {
                updateExecutor.submitUpdate((Runnable & Serializable) () -> recordFailure(aggregateInstance, index));
                throw new RuntimeException("Error collecting " + this.getName() + ": " + e.getMessage(), e);
            }
        }
    }

    protected abstract void collect(Aggregates aggregate, int index);

    protected abstract void recordFailure(Aggregates aggregate, int index);

    @Override
    public CollectorStats getStats() {
        return stats;
    }

    @Override
    public void recordUserData(EventSink dataCapturer, Timestamp eventContext) {
        // Writes two entries per collector, for example ResourceUsage.<name>.max and
        // ResourceUsage.<name>.avg.
        String maxName = "ResourceUsage." + stats.name() + ".max";
        dataCapturer.capture(eventContext, new UserDataEntry(maxName, Long.toString(stats.max())));
        String avgName = "ResourceUsage." + stats.name() + ".avg";
        dataCapturer.capture(eventContext, new UserDataEntry(avgName, Integer.toString(stats.average())));
    }

    /**
     * Lets samplers queue aggregate writes onto whatever thread owns the aggregates, instead of
     * writing from their own thread.
     */
    public interface AggregateUpdateExecutor {
        void submitUpdate(Runnable update);
    }
}
