/*
 * Derives CPU load and resident memory from process listings for this process, for its descendants
 * and for the whole machine, and builds top-five process lists by CPU and by memory. The
 * constructor takes a first listing to seed the per-process CPU-time snapshots, the descendant set
 * and previousTick. Each collect measures against that state, replaces the snapshots, widens the
 * descendant set and hands all slot writes to the update executor as one task. Because this state
 * carries over between calls, each collect depends on the call before it.
 */
package com.torronix.scan.plugin.internal.resourceusage.capture.samplers;

import com.torronix.scan.plugin.internal.dep.oshi.PlatformEnum;
import com.torronix.scan.plugin.internal.dep.oshi.SystemInfo;
import com.torronix.scan.plugin.internal.dep.oshi.hardware.CentralProcessor;
import com.torronix.scan.plugin.internal.dep.oshi.software.os.OSProcess;
import com.torronix.scan.plugin.internal.dep.oshi.software.os.OperatingSystem;
import com.torronix.scan.plugin.internal.events.dispatch.EventSink;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.resourceusage.capture.extractors.DisplayNameExtractor;
import com.torronix.scan.plugin.internal.resourceusage.model.Aggregates;
import com.torronix.scan.plugin.internal.resourceusage.data.ProcessInfo;
import com.torronix.scan.plugin.internal.resourceusage.data.ProcessLoad;
import com.torronix.scan.plugin.internal.resourceusage.model.MetricValue;
import com.torronix.scan.plugin.internal.resourceusage.model.ProcessRole;
import com.torronix.scan.plugin.internal.time.clock.Clock;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import org.gradle.internal.classpath.Instrumented;

public class ProcessSampler extends BaseCollector {

    /**
     * Keeps processes the OS layer treats as valid, and on Windows drops any process whose PID is
     * zero or below.
     */
    private final Predicate<OSProcess> processFilter;
    private final OperatingSystem operatingSystem;
    private final CentralProcessor processor;
    private final boolean isWindows;
    private final FeedbackReporter feedbackReporter;

    private final int selfProcessId;

    /**
     * The set only grows: recordDescendants adds identities and nothing here removes them. A
     * process therefore stays a descendant after its parent exits.
     */
    private final Set<ProcessIdentity> descendantIdentities = new HashSet<>();
    /**
     * Holds CPU time and RSS from the previous listing, keyed by ProcessIdentity. Each collect
     * rebuilds it, so it holds only processes from the latest listing.
     */
    private final Map<ProcessIdentity, ProcessSnapshot> previousSnapshots = new HashMap<>();
    private final DisplayNameExtractor displayNameExtractor;
    private final boolean capturingStats;

    /**
     * The moment that CPU-time deltas are measured from, in the same units as start time plus
     * uptime. It holds the earliest such value from the previous listing.
     */
    private long previousTick;

    public ProcessSampler(
        OperatingSystem operatingSystem,
        CentralProcessor processor,
        FeedbackReporter feedbackReporter,
        Clock clock,
        EventSink userDataCapturer,
        AggregateUpdateExecutor updateExecutor,
        AtomicBoolean collectingStopped
    ) {
        super(updateExecutor, collectingStopped);
        this.operatingSystem = operatingSystem;
        this.processFilter = OperatingSystem.ProcessFiltering.VALID_PROCESS
            .and((Predicate<OSProcess> & Serializable) this::isCandidate);
        this.processor = processor;
        this.isWindows = SystemInfo.getCurrentPlatform().equals(PlatformEnum.WINDOWS);
        this.feedbackReporter = feedbackReporter;
        this.selfProcessId = operatingSystem.getProcessId();
        this.displayNameExtractor = DisplayNameExtractor.create(feedbackReporter, clock, userDataCapturer);
        // Read once. It only decides whether out-of-range loads are logged.
        this.capturingStats = Instrumented.getBoolean(
            "scan.resource-usage.internal.capturingStats",
            "com.torronix.scan.plugin.internal.resourceusage.capture.a.h"
        );

        // Seeding the snapshots here means the first collect measures deltas for processes seen in
        // both listings. An empty list makes orElseThrow raise IllegalStateException, and
        // construction fails.
        List<OSProcess> processes = listProcesses();
        long startTick = processes.stream()
            .mapToLong((ToLongFunction<OSProcess> & Serializable) proc -> proc.getStartTime() + proc.getUpTime())
            .min()
            .orElseThrow((Supplier<IllegalStateException> & Serializable) () -> new IllegalStateException(
                "Impossible, since the list isn't empty"));
        for (OSProcess process : processes) {
            previousSnapshots.put(ProcessIdentity.of(process), ProcessSnapshot.of(process));
        }
        recordDescendants(processes);

        this.previousTick = startTick;
    }

    @Override
    protected void collect(Aggregates aggregates, int slot) {
        List<OSProcess> processes = listProcesses();

        // Start time plus uptime gives the moment each process was read. The latest value ends
        // this interval, and the earliest becomes previousTick at the end of the method.
        long mostRecentTick = 0;
        long leastRecentTick = Long.MAX_VALUE;
        for (OSProcess process : processes) {
            long tick = process.getStartTime() + process.getUpTime();
            mostRecentTick = Math.max(mostRecentTick, tick);
            leastRecentTick = Math.min(leastRecentTick, tick);
        }

        Map<Integer, Double> cpuLoads = new HashMap<>();
        Map<Integer, Long> memories = new HashMap<>();

        // The map is copied and then cleared so it is rebuilt from this listing only, which drops
        // exited processes. A process with no old snapshot reports all its CPU time since start.
        Map<ProcessIdentity, ProcessSnapshot> previousSnapshotsCopy = new HashMap<>(previousSnapshots);
        previousSnapshots.clear();

        long selfRss = 0;
        double selfCpuLoad = 0;
        for (OSProcess process : processes) {
            ProcessIdentity identity = ProcessIdentity.of(process);
            ProcessSnapshot oldProcessData = previousSnapshotsCopy.get(identity);
            ProcessSnapshot currentProcessData = ProcessSnapshot.of(process);
            // Example: CPU time going from 1000 to 1500 across an interval of 1000 gives a load of
            // 0.5, or half of one core.
            double cpuLoad = cpuLoadDelta(oldProcessData, currentProcessData, previousTick, mostRecentTick);
            long residentSetSize = currentProcessData.residentSetSize;

            cpuLoads.put(process.getProcessID(), cpuLoad);
            memories.put(process.getProcessID(), residentSetSize);
            previousSnapshots.put(identity, currentProcessData);
            if (process.getProcessID() == selfProcessId) {
                selfCpuLoad = cpuLoad;
                selfRss = residentSetSize;
            }
        }
        // This runs after the first loop so that children started since the last sample count in
        // the sums below. Descendants are matched by identity, while loads are looked up by PID.
        recordDescendants(processes);

        double allCpuLoad = 0;
        double descendantsCpuLoad = 0;
        long descendantsRss = 0;

        for (OSProcess process : processes) {
            double assumeNoLoadForAllProcessesStillNotRegistered = 0;
            double cpuLoad = cpuLoads.getOrDefault(process.getProcessID(), assumeNoLoadForAllProcessesStillNotRegistered);
            allCpuLoad += cpuLoad;
            if (descendantIdentities.contains(ProcessIdentity.of(process))) {
                descendantsCpuLoad += cpuLoad;
                descendantsRss += process.getResidentSetSize();
            }
        }

        // The next interval starts at the earliest moment of this listing, while this interval
        // ended at the latest one.
        previousTick = leastRecentTick;

        // toPercent divides by the logical processor count, so 100 means every core is busy. A
        // negative result can only come from a negative CPU-time delta or a negative interval. It
        // is logged when capturingStats is set and clamped to 0, while values above 100 are kept.
        long allCpu = toPercent(allCpuLoad);
        long allCpuClamped = allCpu;
        if (allCpu < 0) {
            if (capturingStats) {
                feedbackReporter.debug("[Resource-Usage] Invalid all processes load value: " + allCpuLoad
                    + " over " + processor.getLogicalProcessors().size() + " processors");
            }
            allCpuClamped = 0;
        }

        long selfRssValue = selfRss;

        long selfCpu = toPercent(selfCpuLoad);
        long selfCpuClamped = selfCpu;
        if (selfCpu < 0) {
            if (capturingStats) {
                feedbackReporter.debug("[Resource-Usage] Invalid build process load value: " + selfCpuLoad
                    + " over " + processor.getLogicalProcessors().size() + " processors");
            }
            selfCpuClamped = 0;
        }

        long descendantsRssValue = descendantsRss;

        long descendantsCpu = toPercent(descendantsCpuLoad);
        long descendantsCpuClamped = descendantsCpu;
        if (descendantsCpu < 0) {
            if (capturingStats) {
                // When descendant load goes negative, each descendant's own load is logged as
                // well, which shows which process caused it.
                feedbackReporter.debug("[Resource-Usage] Invalid build child processes load value: " + descendantsCpuLoad
                    + " over " + processor.getLogicalProcessors().size() + " processors");
                for (OSProcess process : processes) {
                    if (descendantIdentities.contains(ProcessIdentity.of(process))) {
                        feedbackReporter.debug("[Resource-Usage] '" + process.getName() + "' build child process load: "
                            + cpuLoads.get(process.getProcessID()));
                    }
                }
            }
            descendantsCpuClamped = 0;
        }

        // The lists are built before the update is submitted because displayNameOf throws
        // IllegalStateException once collectingStopped is set. That aborts this collect before any
        // slot write.
        TopProcesses topLists = buildTopLists(processes, cpuLoads, memories);

        // These copies exist because the clamped locals are reassigned, and a lambda may capture
        // only effectively final locals.
        long finalSelfCpu = selfCpuClamped;
        long finalAllCpu = allCpuClamped;
        long finalDescendantsCpu = descendantsCpuClamped;
        // All five metrics and both top lists for the slot are written inside one submitted task.
        updateExecutor.submitUpdate((Runnable & Serializable) () -> {
            aggregates.selfRss.set(slot, selfRssValue);
            aggregates.descendantRss.set(slot, descendantsRssValue);
            aggregates.selfCpu.set(slot, finalSelfCpu);
            aggregates.allCpu.set(slot, finalAllCpu);
            aggregates.descendantCpu.set(slot, finalDescendantsCpu);
            aggregates.setTopProcesses(slot, topLists.topByCpu, topLists.topByMemory);
        });
    }

    /**
     * Every listing passes through processFilter, so the constructor and each collect see the same
     * kind of subset.
     */
    private List<OSProcess> listProcesses() {
        return operatingSystem.getProcesses(processFilter, null, 0);
    }

    /**
     * Adds the current transitive children of this process to descendantIdentities. Since nothing
     * is removed, each call only widens the set.
     */
    private void recordDescendants(List<OSProcess> processes) {
        Set<OSProcess> directDescendants = findDescendants(selfProcessId, processes);
        directDescendants.stream()
            .map((Function<OSProcess, ProcessIdentity> & Serializable) ProcessIdentity::of)
            .forEach((Consumer<ProcessIdentity> & Serializable) descendantIdentities::add);
    }

    /**
     * Walks breadth-first from processId over a map from parent PID to children, built from the
     * listing. Example: with self 10, process 11 (parent 10) and process 12 (parent 11), the
     * result is {11, 12}. A child whose parent is missing from the listing is not reached.
     */
    static Set<OSProcess> findDescendants(int processId, List<OSProcess> processes) {
        Map<Integer, List<OSProcess>> parentProcessIdToChildProcesses = processes.stream()
            .collect(Collectors.groupingBy((Function<OSProcess, Integer> & Serializable) OSProcess::getParentProcessID));

        Set<OSProcess> descendants = new HashSet<>();
        Queue<OSProcess> pendingChildProcesses = new ArrayDeque<>(parentProcessIdToChildProcesses.getOrDefault(processId, Collections.emptyList()));
        while (!pendingChildProcesses.isEmpty()) {
            OSProcess childProcess = pendingChildProcesses.poll();
            // A process may be reported as its own parent; skip it so it is not counted as a descendant
            boolean processIsParentedByItself = childProcess.getProcessID() == processId;
            if (!processIsParentedByItself) {
                // Children are queued only the first time a process is added, so a parent cycle
                // ends the walk instead of looping.
                if (descendants.add(childProcess)) {
                    pendingChildProcesses.addAll(parentProcessIdToChildProcesses.getOrDefault(childProcess.getProcessID(), Collections.emptyList()));
                }
            }
        }
        return descendants;
    }

    /**
     * Every listed process becomes a ProcessInfo. Two sorted streams then keep the five highest by
     * CPU percent and by resident memory, in descending order. Ties keep listing order because
     * sorting an ordered stream is stable.
     */
    private TopProcesses buildTopLists(List<OSProcess> processes, Map<Integer, Double> cpuLoads, Map<Integer, Long> memories) {
        List<ProcessInfo> infos = processes.stream()
            .map((Function<OSProcess, ProcessInfo> & Serializable) process -> new ProcessInfo(
                process.getProcessID(),
                process.getName(),
                displayNameOf(process),
                classifyRole(process),
                process.getStartTime()
            ))
            .collect(Collectors.toList());

        List<ProcessLoad<Long>> topCpu = infos.stream()
            .map((Function<ProcessInfo, ProcessLoad<Long>> & Serializable) info -> new ProcessLoad<>(info, toPercent(cpuLoads.get(info.processId))))
            .sorted(Comparator.comparing((Function<ProcessLoad<Long>, Long> & Serializable) load -> load.value, Comparator.reverseOrder()))
            .limit(5L)
            .collect(Collectors.toList());
        List<ProcessLoad<Long>> topMemory = infos.stream()
            .map((Function<ProcessInfo, ProcessLoad<Long>> & Serializable) info -> new ProcessLoad<>(info, memories.get(info.processId)))
            .sorted(Comparator.comparing((Function<ProcessLoad<Long>, Long> & Serializable) load -> load.value, Comparator.reverseOrder()))
            .limit(5L)
            .collect(Collectors.toList());
        return new TopProcesses(topCpu, topMemory);
    }

    /**
     * Returns null when the extractor yields no name.
     */
    private String displayNameOf(OSProcess process) {
        if (collectingStopped.get()) {
            throw new IllegalStateException("Collecting stopped - don't try to obtain display name");
        }
        return displayNameExtractor.extract(process).orElse(null);
    }

    /**
     * SELF is matched by PID and DESCENDANT by identity; SELF is checked first, so it wins if both
     * match.
     */
    private ProcessRole classifyRole(OSProcess process) {
        if (process.getProcessID() == selfProcessId) {
            return ProcessRole.SELF;
        }
        if (descendantIdentities.contains(ProcessIdentity.of(process))) {
            return ProcessRole.DESCENDANT;
        }
        return ProcessRole.OTHER;
    }

    /**
     * Marks every metric this sampler writes as unavailable for the slot and gives the slot empty
     * top lists.
     */
    @Override
    protected void recordFailure(Aggregates aggregates, int index) {
        aggregates.selfRss.set(index, MetricValue.UNAVAILABLE);
        aggregates.descendantRss.set(index, MetricValue.UNAVAILABLE);
        aggregates.selfCpu.set(index, MetricValue.UNAVAILABLE);
        aggregates.descendantCpu.set(index, MetricValue.UNAVAILABLE);
        aggregates.allCpu.set(index, MetricValue.UNAVAILABLE);
        aggregates.setTopProcesses(index, Aggregates.NO_PROCESSES, Aggregates.NO_PROCESSES);
    }

    @Override
    public String getName() {
        return "Processes";
    }

    /**
     * cpuTime is user plus kernel time, a running total that cpuLoadDelta subtracts between
     * samples.
     */
    private static class ProcessSnapshot {
        private final long cpuTime;
        private final long residentSetSize;

        static ProcessSnapshot of(OSProcess process) {
            return new ProcessSnapshot(
                process.getUserTime() + process.getKernelTime(),
                process.getResidentSetSize()
            );
        }

        private ProcessSnapshot(long cpuTime, long residentSetSize) {
            this.cpuTime = cpuTime;
            this.residentSetSize = residentSetSize;
        }
    }

    /**
     * Example: a load of 2.5 on 8 logical processors gives 100 * 2.5 / 8 = 31.25, which the cast
     * truncates toward zero to 31.
     */
    private long toPercent(double load) {
        return (long) (100 * load / processor.getLogicalProcessors().size());
    }

    private static class TopProcesses {
        private final List<ProcessLoad<Long>> topByCpu;
        private final List<ProcessLoad<Long>> topByMemory;

        private TopProcesses(List<ProcessLoad<Long>> topByCpu, List<ProcessLoad<Long>> topByMemory) {
            this.topByCpu = topByCpu;
            this.topByMemory = topByMemory;
        }
    }

    /**
     * A null old snapshot counts as zero CPU time, so a newly seen process reports all its CPU
     * time over this one interval.
     */
    private static double cpuLoadDelta(ProcessSnapshot oldProcessData, ProcessSnapshot currentProcessData, long oldCaptureTime, long currentCaptureTime) {
        return (double) (currentProcessData.cpuTime - (oldProcessData == null ? 0 : oldProcessData.cpuTime)) / (currentCaptureTime - oldCaptureTime);
    }

    /**
     * Off Windows every process passes; on Windows only PIDs above zero pass.
     */
    private boolean isCandidate(OSProcess p) {
        return !isWindows || p.getProcessID() > 0;
    }

}
