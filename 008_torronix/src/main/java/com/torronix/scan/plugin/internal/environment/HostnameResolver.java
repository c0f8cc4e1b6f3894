/*
 * Starts one hostname lookup on a background thread when the shared instance is first created, and
 * lets callers wait for its result later. resolve blocks until the lookup finishes and, on Mac or
 * when the override property is set, passes a warning to the caller if one second or more has
 * passed since construction. The result is null whenever the lookup fails or the wait is
 * interrupted.
 */
package com.torronix.scan.plugin.internal.environment;

import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.plugin.internal.os.OperatingSystem2;
import com.torronix.scan.plugin.internal.meta.BuildMetadata;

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

import org.gradle.internal.classpath.Instrumented;

/**
 * Looks up the local hostname on a background thread and reports when the lookup is slow.
 */
public final class HostnameResolver {

    /**
     * One second, measured from construction rather than from the call to resolve.
     */
    private static final long LOOKUP_TIMEOUT_NANOS = Duration.ofSeconds(1).toNanos();

    /**
     * Field initializers run before the constructor body, so the thread is already started when
     * startNanos is recorded.
     */
    private final Future<String> hostnameFuture = startHostnameLookup();
    private final long startNanos;
    private final String helpLink;

    private static HostnameResolver instance;

    /**
     * Created lazily on the first call; that call's tool type fixes the help link, and later calls
     * return the same instance whatever tool type they pass.
     */
    public static HostnameResolver getInstance(BuildToolType toolType) {
        if (instance == null) {
            instance = new HostnameResolver(BuildMetadata.helpLink(toolType));
        }
        return instance;
    }

    /**
     * Returns the hostname, passing a warning message to the given consumer if the lookup is slow.
     *
     * @param warningEmitter receives the warning message
     */
    public String resolve(Consumer<String> warningEmitter) {
        // A finished lookup, or a platform that does not warn, just returns the result with no
        // timing checks.
        if (hostnameFuture.isDone() || !shouldWarn()) {
            return awaitHostname();
        }

        // Checking before blocking lets the warning appear while the caller waits; the flag keeps
        // the later check from warning a second time.
        boolean hasTimedOutAlready = hasTimedOut();
        if (hasTimedOutAlready) {
            warningEmitter.accept(warningMessage());
        }

        String hostname = awaitHostname();

        // Catches lookups that cross the one-second mark only during the wait.
        if (!hasTimedOutAlready && hasTimedOut()) {
            warningEmitter.accept(warningMessage());
        }

        return hostname;
    }

    private HostnameResolver(String helpLink) {
        this.startNanos = System.nanoTime();
        this.helpLink = helpLink;
    }

    private static Future<String> startHostnameLookup() {
        CompletableFuture<String> future = new CompletableFuture<>();
        // The thread always completes the future, with null when the host cannot be resolved.
        final Runnable serializable = (Runnable & Serializable) () -> {
            applyTestDelay();
            future.complete(
                lookupHostName()
            );
        };
        new Thread(
            serializable,
            "build-scan-hostname-lookup"
        ).start();
        return future;
    }

    private static String lookupHostName() {
        try {
            return Optional.ofNullable(
                InetAddress.getLocalHost()
            ).map(
                (Function<InetAddress, String> & Serializable) InetAddress::getHostName
            ).orElse(
                null
            );
        } catch (UnknownHostException e) {
            // ignore
            return null;
        }
    }

    /**
     * Sleeps for the number of milliseconds in the property; values that do not parse are ignored.
     */
    private static void applyTestDelay() {
        String hostnameDelay = Instrumented.systemProperty("scan.inetaddress.delay", "com.torronix.scan.plugin.internal.c.q.b");
        if (hostnameDelay != null) {
            try {
                Thread.sleep(Long.parseLong(hostnameDelay));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * parseBoolean accepts "true" in any case; any other value or an unset property leaves only
     * the Mac check.
     */
    private static boolean shouldWarn() {
        return isMacOverride() || OperatingSystem2.current().isMac();
    }

    private static boolean isMacOverride() {
        return Boolean.parseBoolean(Instrumented.systemProperty("scan.inetaddress.mac", "com.torronix.scan.plugin.internal.c.q.b"));
    }

    private String warningMessage() {
        return "Resolving local hostname is slow, see " + helpLink;
    }

    private boolean hasTimedOut() {
        // Example: with startNanos 0 and nanoTime 1_000_000_000, the difference equals the
        // threshold and counts as timed out.
        return (System.nanoTime() - startNanos) >= LOOKUP_TIMEOUT_NANOS;
    }

    /**
     * Interruption restores the thread's interrupt flag before returning null, so callers can
     * still see it.
     */
    private String awaitHostname() {
        try {
            return hostnameFuture.get();
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

}
