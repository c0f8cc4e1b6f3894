/*
 * Samples machine-wide CPU load as a 0 to 100 percent for one slot by comparing the processor's
 * tick counters with those kept from the previous call. previousTicks starts sized to the tick
 * types, and every call replaces it with fresh counters, so each sample covers the time since the
 * last call. The slot write is handed to the update executor.
 */
package com.torronix.scan.plugin.internal.resourceusage.capture.samplers;

import com.torronix.scan.plugin.internal.dep.oshi.hardware.CentralProcessor;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.resourceusage.model.Aggregates;
import com.torronix.scan.plugin.internal.resourceusage.model.MetricValue;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.gradle.internal.classpath.Instrumented;

public class SystemCpuSampler extends BaseCollector {

    private final CentralProcessor processor;
    private final FeedbackReporter feedbackReporter;
    private final boolean capturingStats;

    /**
     * Replaced on every collect, including the path where the stored ticks are rejected.
     */
    private long[] previousTicks;

    public SystemCpuSampler(
        CentralProcessor processor,
        FeedbackReporter feedbackReporter,
        AggregateUpdateExecutor updateExecutor,
        AtomicBoolean collectingStopped
    ) {
        super(updateExecutor, collectingStopped);
        this.processor = processor;
        this.feedbackReporter = feedbackReporter;
        this.previousTicks = new long[CentralProcessor.TickType.values().length];
        this.capturingStats = Instrumented.getBoolean(
            "scan.resource-usage.internal.capturingStats",
            "com.torronix.scan.plugin.internal.resourceusage.capture.a.j"
        );
    }

    @Override
    protected void collect(Aggregates aggregates, int slot) {
        double systemLoadBetweenTicks;
        try {
            systemLoadBetweenTicks = processor.getSystemCpuLoadBetweenTicks(previousTicks);
        } catch (IllegalArgumentException e) {
            previousTicks = processor.getSystemCpuLoadTicks();
            return;
        }
        previousTicks = processor.getSystemCpuLoadTicks();

        double clampedValue;
        // Load outside 0 to 1 is logged when capturingStats is set and pinned to the nearest
        // bound. For example, -0.2 becomes 0 and 1.3 becomes 1.
        if (systemLoadBetweenTicks < 0 || systemLoadBetweenTicks > 1) {
            if (capturingStats) {
                feedbackReporter.debug("[Resource-Usage] Invalid system CPU load value: " + systemLoadBetweenTicks);
            }
            clampedValue = systemLoadBetweenTicks < 0 ? 0 : 1;
        } else {
            clampedValue = systemLoadBetweenTicks;
        }

        // Example: 0.375 is stored as 37, since the cast truncates 37.5.
        updateExecutor.submitUpdate((Runnable & Serializable) () -> aggregates.systemCpu.set(slot, (long) (100 * clampedValue)));
    }

    @Override
    protected void recordFailure(Aggregates aggregates, int index) {
        // Marks the slot's system CPU value as unavailable in place of a number.
        aggregates.systemCpu.set(index, MetricValue.UNAVAILABLE);
    }

    @Override
    public String getName() {
        return "SystemCpu";
    }
}
