package com.torronix.scan.plugin.internal.hostinfo;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;

import com.torronix.enterprise.version.buildagent.ToolType;
import com.torronix.scan.plugin.internal.capture.os.OperatingSystem;
import com.torronix.scan.plugin.internal.meta.HelpLinks;

import org.gradle.internal.classpath.Instrumented;

/**
 * Performs local hostname lookup on a background thread and provides the result later, blocking if necessary.
 * <p>
 * We do this because local hostname lookup can be slow.
 * While waiting for an unfinished lookup on macOS-like systems, a warning is emitted once the lookup exceeds our reporting threshold.
 */
public final class HostnameResolver {
    /**
     * Reporting threshold for a slow lookup: one second, in nanoseconds.
     */
    private static final long slowThresholdNanos = Duration.ofSeconds(1).toNanos();
    private static HostnameResolver instance = null;

    private final Future<String> hostnameFuture;
    private final long startNanos;

    private final String helpLink;

    /**
     * Lazily creates one shared resolver, which starts the lookup. The help link comes from the
     * first call's toolType, and later calls reuse it whatever toolType they pass.
     */
    public static HostnameResolver getInstance(ToolType toolType) {
        if(instance == null) {
            instance = new HostnameResolver(HelpLinks.forSlowHostnameResolution(toolType));
        }
        return instance;
    }

    private HostnameResolver(String helpLink) {
        hostnameFuture = startLookup();
        // Taken right after the lookup thread starts, so elapsed time is measured from then.
        startNanos = System.nanoTime();
        this.helpLink = helpLink;
    }

    /**
     * Blocks until the lookup ends and returns the hostname, or null if it could not be resolved.
     * Only on macOS-like systems with the lookup still running can a warning go to
     * slowLookupLogger, and at most once per call.
     */
    public String getHostname(Consumer<String> slowLookupLogger) {
        if (!hostnameFuture.isDone() && shouldSkipLookup()) {
            // Warn up front if the threshold has already passed before waiting starts.
            boolean slowLookup = isThresholdExceeded();
            if (slowLookup) {
                slowLookupLogger.accept(slowLookupWarning());
            }

            String hostname = awaitHostname();

            // Otherwise warn after the wait if it crossed the threshold. The first check stops a
            // second warning.
            if (!slowLookup && isThresholdExceeded()) {
                slowLookupLogger.accept(slowLookupWarning());
            }

            return hostname;
        }

        return awaitHostname();
    }

    /**
     * Starts the lookup on a background thread, and returns a Future that will complete once the hostname is resolved.
     *
     * @return a Future whose result is the hostname, or null if the hostname could not be resolved
     */
    private static Future<String> startLookup() {
        CompletableFuture<String> future = new CompletableFuture<>();
        new Thread((Runnable & Serializable) () -> {
            applyTestDelay();
            future.complete(lookupLocalHostName());
        }, "build-scan-hostname-lookup").start();
        return future;
    }

    /**
     * Uses the getLocalHost API to look up the local hostname, and return the corresponding getHostName result.
     *
     * @return the hostname, or null if the hostname could not be resolved
     */
    private static String lookupLocalHostName() {
        try {
            return Optional.ofNullable(InetAddress.getLocalHost())
                    .map((Function<InetAddress, String> & Serializable) InetAddress::getHostName)
                    .orElse(null);
        } catch (UnknownHostException ignored) {
            return null;
        }
    }

    /*
     * Given property '-Dscan.inetaddress.delay=1234', delay the getLocalHost API call by 1234ms before it is executed.
     */
    private static void applyTestDelay() {
        // Delay in milliseconds. Non-numeric or negative values are swallowed, and then no delay
        // applies.
        String delayString = Instrumented.systemProperty("scan.inetaddress.delay", "com.torronix.scan.plugin.internal.c.o.b");
        if (delayString != null) {
            try {
                Thread.sleep(Long.parseLong(delayString));
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean shouldSkipLookup() {
        // The override forces the macOS-like path on any operating system.
        return isMacOverride() || OperatingSystem.current().isMacOs();
    }

    /**
     * Returns whether the 'scan.inetaddress.mac' system property requests the macOS-like behaviour.
     */
    private static boolean isMacOverride() {
        return Boolean.parseBoolean(Instrumented.systemProperty("scan.inetaddress.mac", "com.torronix.scan.plugin.internal.c.o.b"));
    }

    private String slowLookupWarning() {
        return "Resolving local hostname is slow, see " + helpLink;
    }

    private boolean isThresholdExceeded() {
        // Uses a nanoTime difference, which stays correct even if the raw values wrap.
        return System.nanoTime() - startNanos >= slowThresholdNanos;
    }

    private String awaitHostname() {
        try {
            // Waits with no timeout. Interruption, failure or cancellation all yield null, the
            // same as an unresolved hostname.
            return hostnameFuture.get();
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

}
