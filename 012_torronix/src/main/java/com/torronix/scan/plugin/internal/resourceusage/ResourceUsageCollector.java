/*
 * Starts a background resource sampler as soon as it is constructed, and at the end of the build
 * turns the gathered samples into one snapshot event. Aggregates holds parallel lists indexed by
 * sample. addSample grows every list by one slot, recordTopProcesses fills the top-process slots
 * and remembers each distinct process, and toSnapshot encodes the lists, replacing process objects
 * with indices into the deduplicated process list. collect checks that all lists have equal length
 * before encoding, and any failure there is logged rather than thrown.
 */
package com.torronix.scan.plugin.internal.resourceusage;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.enterprise.java.encoding.MemoryEncoding;
import com.torronix.enterprise.java.encoding.SampleEncoding;
import com.torronix.enterprise.java.encoding.TimestampEncoding;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.capture.userdata.FailureTags;
import com.torronix.scan.plugin.internal.capture.userdata.UserDataCapturer;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.EventStream;
import com.torronix.scan.plugin.internal.events.time.Clock;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.logging.BuildLogger;
import com.torronix.scan.plugin.internal.logging.FeedbackReporter;
import com.torronix.scan.plugin.internal.resourceusage.model.ProcessType;
import com.torronix.scan.plugin.internal.resourceusage.model.ProcessUsage;
import com.torronix.scan.plugin.internal.resourceusage.model.ResourceUsageSnapshot;
import com.torronix.scan.plugin.internal.resourceusage.model.TopProcessUsage;
import com.torronix.scan.plugin.internal.resourceusage.capture.ResourceUsageCapturer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.gradle.internal.classpath.Instrumented;

/**
 * Delegates sampling to a ResourceUsageCapturer and commits the converted snapshot to an event
 * stream opened at a fixed timestamp.
 */
public final class ResourceUsageCollector<T extends EventData> implements ResourceUsageSource<T> {

    private final EventStream<T> eventStream;
    private final ResourceUsageCapturer capturer;
    private final BuildLogger loggingController;
    private final UserDataCapturer userDataCapturer;
    private final FeedbackReporter feedbackReporter;

    ResourceUsageCollector(Clock clock,
                           EventSink eventSink,
                           FeedbackReporter feedbackReporter,
                           BuildLogger loggingController,
                           Timestamp resourceUsageEventTimestamp,
                           UserDataCapturer userDataCapturer,
                           ResourceDataDecorator resourceDataCapturingDecorator) {
        this.loggingController = loggingController;
        this.userDataCapturer = userDataCapturer;
        this.feedbackReporter = feedbackReporter;

        // The stream is opened with resourceUsageEventTimestamp, not with the endOfBuild value
        // that collect receives later.
        this.eventStream = eventSink.stream(resourceUsageEventTimestamp);

        // Sampling starts in the constructor, so data is gathered from creation onward unless
        // setEnabled(false) later disables the capturer.
        this.capturer = new ResourceUsageCapturer(clock, userDataCapturer, feedbackReporter, resourceDataCapturingDecorator, samplingPeriodMillis());
        this.capturer.start();
    }

    @Override
    public void collect(Timestamp endOfBuild, Function<ResourceUsageSnapshot, T> consumer) {
        // Read once per call from a system property. When true, a failure is tagged, and capture
        // statistics are reported and recorded after the attempt, whether it succeeded or not.
        boolean capturingStats = Instrumented.getBoolean("scan.resource-usage.internal.capturingStats", "com.torronix.scan.plugin.internal.resourceusage.b");
        try {
            // Sizes are checked before encoding, so misaligned lists fail with a message naming
            // the list instead of producing a snapshot whose columns do not line up.
            Aggregates aggregates = capturer.collectAggregates();
            checkAggregates(aggregates);

            // The caller's function maps the snapshot to event data, and its result is what gets
            // committed.
            eventStream.commit(consumer.apply(aggregates.toSnapshot()));
        } catch (Throwable e) {
            if (capturingStats) {
                this.userDataCapturer.capture(endOfBuild, FailureTags.tag("resource-usage-failure"));
            }
            loggingController.error("[Resource-Usage] Failed to capture resource usage: " + e.getMessage(), e);
        }
        // Placed after the try block so stats are reported on both success and failure.
        if (capturingStats) {
            feedbackReporter.info("[Resource-Usage] Capturing stats: " + capturer.stats());
            capturer.captureStats(userDataCapturer, endOfBuild);
        }
    }

    @Override
    public void setEnabled(boolean isResourceUsageCapturingEnabled) {
        // Only disabling has an effect; passing true does not restart a capturer that was disabled
        // earlier.
        if (!isResourceUsageCapturingEnabled) {
            capturer.disable();
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for malformed text, so an
     * unset or unparsable property falls back to 1000 ms, one sample per second. Zero or negative
     * values are passed through unchanged.
     */
    private static int samplingPeriodMillis() {
        try {
            return Integer.parseInt(Instrumented.systemProperty("scan.resource-usage.internal.periodMillis", "com.torronix.scan.plugin.internal.resourceusage.b"));
        } catch (NumberFormatException e) {
            return 1000;
        }
    }

    /**
     * The timestamps list defines the sample count, and every other per-sample list, both
     * top-process lists included, must match it.
     */
    private static void checkAggregates(Aggregates aggregates) {
        checkSizes(
            aggregates.timestamps.size(),
            aggregates.systemCpu,
            aggregates.processCpu,
            aggregates.freeMemory,
            aggregates.totalMemory,
            aggregates.maxMemory,
            aggregates.gcCount,
            aggregates.gcTime,
            aggregates.openFiles,
            aggregates.threadCount,
            aggregates.systemLoad,
            aggregates.networkBytes,
            aggregates.topByCpu,
            aggregates.topByMemory
        );
    }

    /**
     * Checks each list in argument order, with the failure message supplied as a Callable. For
     * example, with 5 timestamps and a gcTime list of 4 entries, the check fails with "Expected 5
     * samples, but got 4 for list 6", because gcTime is the seventh list passed and indices start
     * at 0.
     */
    private static void checkSizes(int expectedSize, List<?>... lists) {
        for (int i = 0; i < lists.length; ++i) {
            List<?> list = lists[i];
            // Copied into an effectively final local so the lambda can capture it.
            int listIndex = i;
            Preconditions.checkState(list.size() == expectedSize, (Callable<Object> & Serializable) () -> ("Expected " + expectedSize + " samples, but got " + list.size() + " for list " + listIndex));
        }
    }

    @Override
    public void close() {
        try {
            // Measures how long awaitTermination blocks. A false result means the capturer did not
            // confirm shutdown, which only produces a warning.
            long start = System.currentTimeMillis();
            boolean awaited = capturer.awaitTermination();
            long end = System.currentTimeMillis();

            if (Instrumented.getBoolean("scan.resource-usage.internal.capturingStats",
                    "com.torronix.scan.plugin.internal.resourceusage.b")) {
                feedbackReporter.info("[Resource-Usage] closing took " + (end - start) + "ms");
            }
            if (!awaited) {
                feedbackReporter.warn("Resource usage collection shutdown not awaited");
            }
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked because this close() declares no checked
            // exception.
            throw new RuntimeException("Interrupted while waiting for finish capturing", e);
        }
    }

    /**
     * Sample data collected per sample index, one list per measured value.
     */
    public static final class Aggregates {
        /**
         * Static, so these lists are shared by every Aggregates instance.
         */
        public final static List<ProcessSample<Long>> allTopByCpu = new ArrayList<>();
        public final static List<ProcessSample<Long>> allTopByMemory = new ArrayList<>();
        /**
         * Null marks a slot whose value has not been measured for that sample.
         */
        private final static Long NO_SAMPLE = null;

        public final List<Long> timestamps = new ArrayList<>();
        public final List<Long> systemCpu = new ArrayList<>();
        public final List<Long> processCpu = new ArrayList<>();
        public final List<Long> freeMemory = new ArrayList<>();
        public final List<Long> totalMemory = new ArrayList<>();
        public final List<Long> maxMemory = new ArrayList<>();
        public final List<Long> gcCount = new ArrayList<>();
        public final List<Long> gcTime = new ArrayList<>();
        /**
         * Not per-sample. It is passed to the snapshot as it stands and is null unless assigned.
         */
        public Long lastTimestamp;
        public final List<Long> openFiles = new ArrayList<>();
        public final List<Long> threadCount = new ArrayList<>();
        public final List<Long> systemLoad = new ArrayList<>();
        public final List<Long> networkBytes = new ArrayList<>();

        // Process info needs to be deduplicated
        private final Set<ProcessInfo> seenProcesses = new LinkedHashSet<>();
        public final List<List<ProcessSample<Long>>> topByCpu = new ArrayList<>();
        public final List<List<ProcessSample<Long>>> topByMemory = new ArrayList<>();

        /**
         * index must come from an earlier addSample, or List.set throws IndexOutOfBoundsException.
         * Each process goes into seenProcesses, where equal ProcessInfo values collapse to the
         * first-seen entry.
         */
        public void recordTopProcesses(int index, List<ProcessSample<Long>> topByCpu, List<ProcessSample<Long>> topByMemory) {
            this.topByCpu.set(index, topByCpu);
            topByCpu.forEach((Consumer<ProcessSample<Long>> & Serializable) c -> seenProcesses.add(c.process));

            this.topByMemory.set(index, topByMemory);
            topByMemory.forEach((Consumer<ProcessSample<Long>> & Serializable) c -> seenProcesses.add(c.process));
        }

        /**
         * Creates a index for new sample within the list of samples and saves the sample timestamp.
         * The rest of the samples data is initialized with nulls.
         *
         * @return the index of the new sample
         */
        public int addSample(long timestamp) {
            // The new index equals the count before adding, so indices run 0, 1, 2, and so on.
            // Every list grows by exactly one entry, which keeps the equal-length rule that
            // checkAggregates enforces.
            int index = timestamps.size();
            timestamps.add(timestamp);
            systemCpu.add(NO_SAMPLE);
            processCpu.add(NO_SAMPLE);
            freeMemory.add(NO_SAMPLE);
            totalMemory.add(NO_SAMPLE);
            maxMemory.add(NO_SAMPLE);
            gcCount.add(NO_SAMPLE);
            gcTime.add(NO_SAMPLE);
            openFiles.add(NO_SAMPLE);
            threadCount.add(NO_SAMPLE);
            systemLoad.add(NO_SAMPLE);
            networkBytes.add(NO_SAMPLE);
            // Top-process slots start out as the shared static list until recordTopProcesses
            // replaces them.
            topByCpu.add(allTopByCpu);
            topByMemory.add(allTopByCpu);
            return index;
        }

        public ResourceUsageSnapshot toSnapshot() {
            // Copied once so the process table and both index encodings use the same order.
            List<ProcessInfo> finalProcesses = Collections.unmodifiableList(new ArrayList<>(seenProcesses));
            // Most dense series go through SampleEncoding and totalMemory through MemoryEncoding.
            // The four series after lastTimestamp use encodeSparse.
            return new ResourceUsageSnapshot(
                TimestampEncoding.encode(timestamps),
                SampleEncoding.encode(systemCpu),
                SampleEncoding.encode(processCpu),
                SampleEncoding.encode(freeMemory),
                MemoryEncoding.encode(totalMemory),
                SampleEncoding.encode(maxMemory),
                SampleEncoding.encode(gcCount),
                SampleEncoding.encode(gcTime),
                lastTimestamp,
                SampleEncoding.encodeSparse(openFiles),
                SampleEncoding.encodeSparse(threadCount),
                SampleEncoding.encodeSparse(systemLoad),
                SampleEncoding.encodeSparse(networkBytes),
                toProcessUsages(finalProcesses),
                toTopProcessUsage(topByCpu, finalProcesses),
                toTopProcessUsage(topByMemory, finalProcesses)
            );
        }

        /**
         * Produces one ProcessUsage per distinct process, in index order. startTime serves only
         * for identity and is not carried over.
         */
        private static List<ProcessUsage> toProcessUsages(List<ProcessInfo> finalProcesses) {
            return finalProcesses.stream().map((Function<ProcessInfo, ProcessUsage> & Serializable) processInfo -> new ProcessUsage(
                processInfo.pid,
                processInfo.name,
                processInfo.displayName,
                processInfo.type
            )).collect(Collectors.toList());
        }

        /**
         * Splits each sample's list into two aligned parts: process indices, and data values
         * encoded as nested lists. For a sample [(A,70),(B,20)] with A at index 0 and B at index
         * 3, the parts are [0,3] and [70,20].
         */
        private static TopProcessUsage toTopProcessUsage(List<List<ProcessSample<Long>>> topProcesses, List<ProcessInfo> finalProcesses) {
            return new TopProcessUsage(
                topProcesses.stream().map((Function<List<ProcessSample<Long>>, List> & Serializable) list -> toProcessIndices(list, finalProcesses)).collect(Collectors.toList()),
                SampleEncoding.encodeNested(
                    topProcesses.stream().map((Function<List<ProcessSample<Long>>, List> & Serializable) list -> list.stream().map((Function<ProcessSample<Long>, Long> & Serializable) c -> c.data).collect(Collectors.toList())).collect(Collectors.toList())
                )
            );
        }

        /**
         * indexOf compares with equals, so a process equal to one seen earlier maps to that
         * earlier entry. A process absent from the list yields -1.
         */
        private static List<Integer> toProcessIndices(List<ProcessSample<Long>> timeSnapshot, List<ProcessInfo> finalProcesses) {
            return timeSnapshot.stream().map((Function<ProcessSample<Long>, Integer> & Serializable) c -> finalProcesses.indexOf(c.process)).collect(Collectors.toList());
        }

    }

    /**
     * Pairs one process with the value measured for it at one sample.
     */
    public static final class ProcessSample<D> {
        public final ProcessInfo process;
        public final D data;

        public ProcessSample(ProcessInfo process, D data) {
            this.process = process;
            this.data = data;
        }
    }

    /**
     * Serves as the deduplication key. pid, startTime, name, displayName and type must all match,
     * so a reused pid with a different start time counts as a new process.
     */
    public static final class ProcessInfo {
        public final int pid;
        public final String name;
        public final String displayName;
        public final ProcessType type;
        public final long startTime;

        public ProcessInfo(int pid, String name, String displayName, ProcessType type, long startTime) {
            this.pid = pid;
            this.name = name;
            this.displayName = displayName;
            this.type = type;
            this.startTime = startTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            ProcessInfo processInfo = (ProcessInfo) o;
            // name and type are dereferenced directly and must be non-null; displayName may be
            // null.
            return pid == processInfo.pid
                && startTime == processInfo.startTime
                && name.equals(processInfo.name)
                && Objects.equals(displayName, processInfo.displayName)
                && type == processInfo.type;
        }

        @Override
        public int hashCode() {
            // Combines the same five fields that equals compares, so equal instances hash alike,
            // as the LinkedHashSet requires.
            int result = pid;
            result = 31 * result + name.hashCode();
            result = 31 * result + Objects.hashCode(displayName);
            result = 31 * result + type.hashCode();
            result = 31 * result + Long.hashCode(startTime);
            return result;
        }

        @Override
        public String toString() {
            return "Process{" +
                   "pid=" + pid +
                   ", name='" + name + '\'' +
                   ", displayName='" + displayName + '\'' +
                   ", type=" + type +
                   ", startTime=" + startTime +
                   '}';
        }
    }

}
