/*
 * Starts a resource usage capturer as soon as register is called and adds a build-finished action.
 * That action stops the capturer, waits for its shutdown and emits a single ResourceUsage_2_0
 * event if the supplied check allows. Sampling runs with configuration input tracking disabled,
 * and the capturer's own custom data goes through the dispatch sink adapter. toEvent flattens the
 * per-sample top-process lists into a shared process table plus lists of indices and values.
 */
package com.torronix.scan.plugin.internal.resourceusage;

import com.torronix.scan.eventmodel.ResourceUsage_2_0;
import com.torronix.scan.eventmodel.resourceusage.ResourceUsageProcessType_1;
import com.torronix.scan.eventmodel.resourceusage.ResourceUsageProcess_1_0;
import com.torronix.scan.plugin.internal.api.BuildFinishedActions;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.resourceusage.capture.ResourceUsageCapturer;
import com.torronix.scan.plugin.internal.resourceusage.data.ProcessInfo;
import com.torronix.scan.plugin.internal.resourceusage.data.ProcessLoad;
import com.torronix.scan.plugin.internal.resourceusage.model.Aggregates;
import com.torronix.scan.plugin.internal.service.ConfigurationInputTracker;
import com.torronix.scan.plugin.internal.time.clock.Clock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.gradle.internal.classpath.Instrumented;

/**
 * Samples the machine's resources from the start of the build; at its end the samples go to the
 * scan as one event, when resource usage is captured then.
 */
public final class ResourceUsageEvents {

    public static void register(BuildFinishedActions buildFinished, EventSink eventSink, Clock clock, FeedbackReporter feedbackReporter, ConfigurationInputTracker inputTracker, BooleanSupplier captured) {
        ResourceUsageCapturer capturer = new ResourceUsageCapturer(clock, com.torronix.scan.plugin.internal.events.dispatch.EventSink.to(eventSink), feedbackReporter, new ResourceCapturingDecorator(inputTracker), samplingPeriodMillis());
        capturer.start();
        buildFinished.add(result -> {
            // Stop comes before the wait for shutdown, and the aggregates it returns are used
            // whether or not shutdown finished in time.
            Aggregates aggregates = capturer.stop();
            try {
                if (!capturer.awaitShutdown()) {
                    feedbackReporter.warn("Resource usage collection shutdown not awaited");
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller, then carries on and may still emit
                // the event.
                Thread.currentThread().interrupt();
            }
            // The check is made only at build end, so sampling runs from the start even when no
            // event is emitted.
            if (captured.getAsBoolean()) {
                eventSink.emit(clock.now(), toEvent(aggregates));
            }
        });
    }

    /**
     * Falls back to 1000 ms when the property does not parse as an int.
     */
    private static int samplingPeriodMillis() {
        try {
            // Reads the period from a system property. "250" gives 250 ms. A missing property
            // gives parseInt(null), which throws NumberFormatException, so it falls back to 1000
            // like any unparsable value.
            return Integer.parseInt(Instrumented.systemProperty("scan.resource-usage.internal.periodMillis", "com.torronix.scan.plugin.internal.resourceusage.b"));
        } catch (NumberFormatException e) {
            return 1000;
        }
    }

    /**
     * The processes are listed once each, in the order first seen; the top lists point at them.
     */
    static ResourceUsage_2_0 toEvent(Aggregates aggregates) {
        Map<ProcessInfo, Integer> processIndices = new LinkedHashMap<>();
        List<List<Integer>> topByCpu = new ArrayList<>();
        List<List<Long>> topByCpuValues = new ArrayList<>();
        List<List<Integer>> topByMemory = new ArrayList<>();
        List<List<Long>> topByMemoryValues = new ArrayList<>();
        // CPU lists are handled before memory lists, so processes in the CPU top lists take the
        // lowest indices.
        top(aggregates.topByCpu, processIndices, topByCpu, topByCpuValues);
        top(aggregates.topByMemory, processIndices, topByMemory, topByMemoryValues);
        List<ResourceUsageProcess_1_0> processes = new ArrayList<>();
        // The LinkedHashMap's keys iterate in insertion order, so each process's position here
        // equals the index assigned in top. The role maps to the event's process type by constant
        // name.
        processIndices.keySet().forEach(p -> processes.add(new ResourceUsageProcess_1_0(p.processId, p.name, p.displayName, ResourceUsageProcessType_1.valueOf(p.role.name()))));
        return new ResourceUsage_2_0(aggregates.timestamps, aggregates.totalMemory, aggregates.usedMemory, aggregates.systemCpu,
            aggregates.allCpu, aggregates.selfCpu, aggregates.descendantCpu, aggregates.selfRss, aggregates.descendantRss,
            aggregates.diskReadRate, aggregates.diskWriteRate, aggregates.networkReceiveRate, aggregates.networkSendRate,
            processes, topByCpu, topByCpuValues, topByMemory, topByMemoryValues);
    }

    private static void top(List<List<ProcessLoad<Long>>> samples, Map<ProcessInfo, Integer> processIndices, List<List<Integer>> indices, List<List<Long>> values) {
        for (List<ProcessLoad<Long>> sample : samples) {
            List<Integer> sampleIndices = new ArrayList<>();
            List<Long> sampleValues = new ArrayList<>();
            for (ProcessLoad<Long> load : sample) {
                // A new process takes the map's current size as its index: with two already known,
                // it gets 2. A known process keeps its index across samples and across both
                // metrics.
                sampleIndices.add(processIndices.computeIfAbsent(load.process, p -> processIndices.size()));
                sampleValues.add(load.value);
            }
            indices.add(sampleIndices);
            values.add(sampleValues);
        }
    }

    private ResourceUsageEvents() {
    }
}
