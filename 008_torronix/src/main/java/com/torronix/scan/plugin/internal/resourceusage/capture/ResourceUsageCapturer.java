/*
 * Samples host resource usage into one shared Aggregates object for the length of a capture
 * session. start() queues initialization on a single daemon scheduler thread. That task builds the
 * system-information objects and a CollectorScheduler, then runs collect2 at a fixed delay on the
 * same thread. The collectingStopped flag is checked between initialization steps, so stop()
 * called from another thread can abort setup and suppress the errors that follow. stop() halts
 * gracefully and returns the aggregates, forceShutdown() also interrupts running work, and
 * awaitShutdown() forces shutdown and then waits within the grace period.
 */
package com.torronix.scan.plugin.internal.resourceusage.capture;

import com.torronix.enterprise.java.holder.ValueHolder;
import com.torronix.enterprise.java.holder.ValueHolders;
import com.torronix.scan.plugin.internal.events.dispatch.EventSink;
import com.torronix.scan.plugin.internal.events.dispatch.UserDataEntry;
import com.torronix.scan.plugin.internal.dep.oshi.SystemInfo;
import com.torronix.scan.plugin.internal.dep.oshi.hardware.CentralProcessor;
import com.torronix.scan.plugin.internal.dep.oshi.hardware.HWDiskStore;
import com.torronix.scan.plugin.internal.dep.oshi.hardware.HardwareAbstractionLayer;
import com.torronix.scan.plugin.internal.dep.oshi.software.os.OperatingSystem;
import com.torronix.scan.plugin.internal.dep.oshi.util.GlobalConfig;
import com.torronix.scan.plugin.internal.time.clock.Clock;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.resourceusage.ResourceCapturingDecorator;
import com.torronix.scan.plugin.internal.resourceusage.model.Aggregates;
import com.torronix.scan.plugin.internal.resourceusage.capture.samplers.BaseCollector;
import com.torronix.scan.plugin.internal.resourceusage.capture.samplers.Collector;
import com.torronix.scan.plugin.internal.resourceusage.capture.samplers.CollectorScheduler;
import com.torronix.scan.plugin.internal.resourceusage.capture.samplers.CollectorStats;
import com.torronix.scan.plugin.internal.resourceusage.capture.samplers.DiskSampler;
import com.torronix.scan.plugin.internal.resourceusage.capture.samplers.MemorySampler;
import com.torronix.scan.plugin.internal.resourceusage.capture.samplers.NetworkSampler;
import com.torronix.scan.plugin.internal.resourceusage.capture.samplers.ProcessSampler;
import com.torronix.scan.plugin.internal.resourceusage.capture.samplers.SystemCpuSampler;
import com.sun.jna.Native;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.gradle.internal.classpath.Instrumented;

public final class ResourceUsageCapturer {

    private final Clock clock;
    private final EventSink userDataCapturer;
    private final FeedbackReporter feedbackReporter;
    private final ResourceCapturingDecorator decorator;
    private final int periodMillis;
    private final Aggregates aggregates;
    private final ScheduledExecutorService executor;
    private final int shutdownGraceMillis;

    /**
     * Holds how long createCollector took. It stays empty if initialization never completed, and
     * recordMetrics then reports -1.
     */
    private final ValueHolder<Long> initDurationMillis = ValueHolders.create();

    /**
     * Set by the initialization task once the scheduler is built. It is empty before that, and
     * stays empty if initialization failed or was aborted.
     */
    private final ValueHolder<CollectorScheduler> collector = ValueHolders.create();

    private final ValueHolder<ScheduledFuture<?>> periodicTask = ValueHolders.create();

    /**
     * Kept so that snapshot() can describe how initialization ended when no collector exists.
     */
    private final ValueHolder<Future<?>> initTask = ValueHolders.create();

    /**
     * Shared with the CollectorScheduler and every sampler. Once true, new work is refused and
     * errors caused by the shutdown itself are not reported.
     */
    private final AtomicBoolean collectingStopped = new AtomicBoolean(false);

    public ResourceUsageCapturer(Clock clock, EventSink userDataCapturer, FeedbackReporter feedbackReporter, ResourceCapturingDecorator decorator, int periodMillis) {
        this.clock = clock;
        this.userDataCapturer = userDataCapturer;
        this.feedbackReporter = feedbackReporter;
        this.decorator = decorator;
        this.periodMillis = periodMillis;
        this.aggregates = new Aggregates();
        // the thread is a daemon thread
        this.executor = ExecutorFactory.newSingleThreadScheduled("Develocity resource usage");
        // Read once per instance. A missing or non-numeric property gives 10000 ms.
        this.shutdownGraceMillis = readGraceMillis();
    }

    /**
     * Returns at once because the whole setup runs on the executor thread. Failures are stored in
     * the Future held by initTask instead of being thrown to the caller.
     */
    public void start() {
        initTask.set(executor.submit((Runnable & Serializable) () -> {
            try {
                CollectorScheduler collector = createCollector();
                this.collector.set(collector);
                // isActive is checked twice because stop() can run between building the collector
                // and scheduling it, or just after scheduling. The second check cancels whatever
                // was scheduled and releases the collector's threads.
                if (isActive()) {
                    // The first tick comes one period after initialization, and each later tick
                    // starts one period after the previous one finished. Sampler updates are
                    // submitted to this same single thread, so collect2 and the writes to
                    // aggregates never run at the same time.
                    periodicTask.set(executor.scheduleWithFixedDelay((Runnable & Serializable) () -> collector.collect2(clock.now().wallClock, aggregates), periodMillis, periodMillis, TimeUnit.MILLISECONDS));
                }
                if (!isActive()) {
                    // Edge case: stopped while we were initializing. Avoid holding on to threads
                    periodicTask.asOptional().ifPresent((Consumer<ScheduledFuture<?>> & Serializable) f -> f.cancel(false));
                    collector.shutdownNow();
                }
            } catch (LinkageError e) {
                // catching LinkageError will report any linkage errors as feedback
                String jnaVersion = getJnaVersion();
                String message = "[Resource-Usage] Failed to initialize JNA. Instantiated JNA is version '" + jnaVersion + "'. Please update to 5.15.0 or later.";
                feedbackReporter.warn(message);
                // Shuts everything down before rethrowing, so no executor threads outlive the
                // failed initialization.
                forceShutdown();
                throw new RuntimeException(message, e);
            } catch (Exception e) {
                // After stop(), failures such as the IllegalStateException from runGuarded are
                // expected and are swallowed without feedback.
                if (isActive()) {
                    // allow this exception to propagate up through the FutureTask
                    String message = "[Resource-Usage] Failed to initialize capturing";
                    feedbackReporter.error(message, e);
                    throw new RuntimeException(message, e);
                }
            } // ignore any error if we've been shutdown
        }));
    }

    /**
     * Returns false once stop() has set the flag, or once the executor has been shut down by any
     * path.
     */
    private boolean isActive() {
        return !executor.isShutdown() && !collectingStopped.get();
    }

    /**
     * Returns the scheduler's statistics when initialization finished. Otherwise it returns a
     * placeholder whose text is derived from initTask.
     */
    public CollectorStats snapshot() {
        return collector.asOptional().map((Function<CollectorScheduler, CollectorStats> & Serializable) CollectorScheduler::snapshot).orElseGet((Supplier<CollectorStats> & Serializable) () -> new CollectorStats() {
            @Override
            public String toString() {
                // The task state is read each time toString runs, not when snapshot() was called.
                // The same placeholder can show "(still initializing)" now and a failure message
                // later.
                return "Capturer did not initialize. Initialization error: " + initTask.asOptional().filter(f -> f.isDone()).map(f -> {
                    try {
                        f.get();
                        return "(none)";
                    } catch (CancellationException ee) {
                        return "cancelled";
                    } catch (ExecutionException ex) {
                        return ex.getCause().getMessage();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        return ex.getMessage();
                    }
                }).orElse("(still initializing)");
            }
        });
    }

    public void recordMetrics(EventSink userDataCapturer, Timestamp eventContext) {
        // For example, a 120 ms initialization and 30 stored timestamps produce the values "120"
        // and "30". Per-collector entries follow only if a scheduler exists.
        userDataCapturer.capture(eventContext, new UserDataEntry("ResourceUsage.initialization", Long.toString(initDurationMillis.orElse(-1L))));
        userDataCapturer.capture(eventContext, new UserDataEntry("ResourceUsage.count", Integer.toString(aggregates.timestamps.size())));
        collector.asOptional().ifPresent((Consumer<CollectorScheduler> & Serializable) c -> c.recordMetrics(userDataCapturer, eventContext));
    }

    /**
     * Setting the flag first makes in-flight initialization steps and samplers drop further work
     * before anything is shut down. The executor is only shut down, not interrupted, so tasks
     * already queued may still run. The returned Aggregates is the same live object those tasks
     * write to.
     */
    public Aggregates stop() {
        collectingStopped.set(true);

        // the initializing task is not cancelled here

        periodicTask.asOptional().ifPresent((Consumer<ScheduledFuture<?>> & Serializable) f -> f.cancel(false));      // prevent further periodic runs

        // shutdown also any initialized collectors
        if (collector.isPresent()) {
            collector.get().shutdown();                                                   // stop collectors from accepting new captures
        }

        executor.shutdown();                                  // shutdown capturer

        return aggregates;
    }

    public void forceShutdown() {
        stop();
        // If initialization is still building the scheduler, collector is empty here. The init
        // task is then reached only by the executor's shutdownNow on the next line.
        collector.asOptional().ifPresent((Consumer<CollectorScheduler> & Serializable) CollectorScheduler::shutdownNow);                      // shutdown (cancel) collector
        executor.shutdownNow();                               // shutdown (cancel) capturer
    }

    // forces shutdown and waits for the collector and capturer threads to terminate
    public boolean awaitShutdown() throws InterruptedException {
        forceShutdown();

        boolean ok = true;
        if (collector.isPresent()) {
            // collector is read again after forceShutdown. If it is still empty, the init task is
            // covered only by the executor wait below.
            ok = collector.get().awaitTermination();    // collectors may still be running, wait for termination
        }
        // Uses &= rather than && so the capturer executor is still awaited even when a collector
        // executor did not terminate in time.
        ok &= executor.awaitTermination(shutdownGraceMillis, TimeUnit.MILLISECONDS);        // in case init task is executing, need to wait for it also
        return ok;
    }

    /**
     * The whole setup runs inside the decorator. Each runGuarded step throws IllegalStateException
     * once stopped, so a stop during a slow hardware probe ends the chain at the next step.
     */
    private CollectorScheduler createCollector() {
        return decorator.call((Supplier<CollectorScheduler> & Serializable) () -> {
            long startTimeMillis = System.currentTimeMillis();
            // Sets the library's memoizer expiry to half the sampling period. For example, a 1000
            // ms period gives 500 ms, so values cached during one tick have expired by the next.
            GlobalConfig.set("com.torronix.scan.plugin.internal.dep.oshi.util.memoizer.expiration", periodMillis / 2);
            SystemInfo system = runGuarded((Supplier<SystemInfo> & Serializable) SystemInfo::new);
            HardwareAbstractionLayer hardware = runGuarded((Supplier<HardwareAbstractionLayer> & Serializable) system::getHardware);
            CentralProcessor processor = runGuarded((Supplier<CentralProcessor> & Serializable) hardware::getProcessor);
            OperatingSystem os = runGuarded((Supplier<OperatingSystem> & Serializable) system::getOperatingSystem);
            // Total memory is stored once here, not on each sample.
            recordTotalMemory(hardware);

            if (collectingStopped.get()) {
                // edge case: stopped while we were initializing
                throw new IllegalStateException("Collecting stopped - don't initialize the collector");
            }

            // Samplers hand their aggregate writes to this executor, which is the capturer's own
            // single thread. Once capture is inactive, the write is dropped instead of submitted.
            BaseCollector.AggregateUpdateExecutor updateExecutor = (BaseCollector.AggregateUpdateExecutor & Serializable) c -> {
                if (isActive()) {
                    executor.submit(c);
                }
            };
            // hand over the resources to the inner collector
            CollectorScheduler collector = new CollectorScheduler(feedbackReporter, decorator, shutdownGraceMillis, collectingStopped, createCollectors(processor, hardware, os, updateExecutor).stream().map((Function<Supplier<Collector>, Collector> & Serializable) this::runGuarded).collect(Collectors.toList()));

            long endTimeMillis = System.currentTimeMillis();
            // Recorded only on success. Any exception above leaves the value empty.
            initDurationMillis.set(endTimeMillis - startTimeMillis);
            if (Instrumented.getBoolean("scan.resource-usage.internal.capturingStats", "com.torronix.scan.plugin.internal.resourceusage.capture.c")) {
                feedbackReporter.info("[Resource-Usage] initialization took " + initDurationMillis.get() + "ms");
            }

            return collector;
        });
    }


    private static final String DEFAULT_JNA_VERSION = "5.15.0";

    /**
     * Falls back to the default when the JNA package or its manifest gives no version. Only the
     * first space-separated token is kept, and any Throwable yields "N/A", so the warning text can
     * always be built.
     */
    private static String getJnaVersion() {
        try {
            Package jnaPackage = Native.class.getPackage();
            String version = jnaPackage != null ? jnaPackage.getImplementationVersion() : DEFAULT_JNA_VERSION;
            if (version == null) {
                // no manifest version available, fall back to the default
                version = DEFAULT_JNA_VERSION;
            }
            // drop everything after the first space, if present
            String[] split = version.split(" ");
            return split[0];
        } catch (Throwable t) {
            return "N/A";
        }
    }

    /**
     * Returns suppliers rather than instances, so construction happens later under runGuarded. The
     * disk sampler is added only if at least one disk store is found at this moment.
     */
    List<Supplier<Collector>> createCollectors(CentralProcessor processor, HardwareAbstractionLayer hardware, OperatingSystem os, BaseCollector.AggregateUpdateExecutor updateExecutor) {
        List<Supplier<Collector>> collectors = new ArrayList<>();
        collectors.add((Supplier<Collector> & Serializable) () -> new SystemCpuSampler(processor, feedbackReporter, updateExecutor, collectingStopped));
        collectors.add((Supplier<Collector> & Serializable) () -> new MemorySampler(hardware.getMemory(), updateExecutor, collectingStopped));
        collectors.add((Supplier<Collector> & Serializable) () -> new NetworkSampler(hardware.getNetworkIFs(), updateExecutor, collectingStopped));

        final List<HWDiskStore> diskStores = hardware.getDiskStores();
        if (!diskStores.isEmpty()) {
            collectors.add((Supplier<Collector> & Serializable) () -> new DiskSampler(hardware, updateExecutor, collectingStopped));
        }

        collectors.add((Supplier<Collector> & Serializable) () -> new ProcessSampler(os, processor, feedbackReporter, clock, userDataCapturer, updateExecutor, collectingStopped));
        return collectors;
    }

    /**
     * Stops an initialization chain as soon as stop() has been called, by throwing before the
     * action runs.
     */
    private <T> T runGuarded(Supplier<T> action) {
        if (collectingStopped.get()) {
            // edge case: stopped while we were initializing
            throw new IllegalStateException("Collecting stopped - don't initialize the collector");
        }
        return action.get();
    }

    private void recordTotalMemory(HardwareAbstractionLayer hardware) {
        aggregates.totalMemory = hardware.getMemory().getTotal();
    }

    /**
     * Defaults to 10000 ms when the property is absent or not an integer.
     */
    private static int readGraceMillis() {
        try {
            return Integer.parseInt(Instrumented.systemProperty("scan.resource-usage.internal.shutdownGraceMillis", "com.torronix.scan.plugin.internal.resourceusage.capture.c"));
        } catch (NumberFormatException e) {
            return 10_000;
        }
    }

}
