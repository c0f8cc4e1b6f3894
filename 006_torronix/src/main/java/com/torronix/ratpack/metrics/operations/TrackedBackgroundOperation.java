/*
 * Tracks whether named background operations are running. An immutable name/flag pair is paired
 * with a tracker that keeps a concurrent map from name to running flag. The tracker seeds the
 * given names as false. `track` wraps a Promise so its flag becomes true when the promise starts
 * and false again when the after-callback gets its result. `trackOperation` routes an Operation
 * through the same wrapping. `snapshot` copies the current map into a list of pairs for readers
 * such as a periodic metrics reporter.
 */
package com.torronix.ratpack.metrics.operations;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.func.Function;

/**
 * Tracks pairs of <pre>operationName -> start/underway signal</pre>.
 * To track an operation execution, use {@link OperationTracker#trackOperation(String, Operation)}
 * or {@link OperationTracker#track(String, Promise)}.
 */
public final class TrackedBackgroundOperation {

    public final String name;
    public final boolean running;

    public TrackedBackgroundOperation(String name, boolean isRunning) {
        this.name = name;
        this.running = isRunning;
    }

    @Override
    public String toString() {
        return "TrackedBackgroundOperation{" +
            "name=" + name +
            ", isRunning=" + running +
            '}';
    }

    public static OperationTracker newTracker(String... keys) {
        return new OperationTracker(keys);
    }

    public static final class OperationTracker implements TrackedOperationSource {
        /**
         * Shared by every wrapped promise and by `snapshot`; `ConcurrentHashMap` lets executions
         * update flags while a reader iterates.
         */
        private final ConcurrentHashMap<String, Boolean> states = new ConcurrentHashMap<>();

        /**
         * Seeds each name as not running so it shows up in snapshots before its first run; a
         * duplicate key just writes false twice.
         */
        private OperationTracker(String... keys) {
            for (String key : keys) {
                this.states.put(key, false);
            }
        }

        public <T> Function<Promise<T>, Promise<T>> trackFunction(String name) {
            return target -> track(name, target);
        }

        /**
         * The after-callback returns the `ExecResult` unchanged, so the value or error flows
         * through to the caller; only the flag is touched. A name that was not seeded is added on
         * first use.
         */
        public <T> Promise<T> track(String name, Promise<T> target) {
            return target.around(
                () -> states.put(name, true),
                (ignored, result) -> {
                    states.put(name, false);
                    return result;
                });
        }

        public Operation trackOperation(String name, Operation target) {
            // Converts to a Promise to reuse the same flag handling, then back to an Operation.
            return target.promise().apply(trackFunction(name)).operation();
        }

        /**
         * The list is a weakly consistent copy taken entry by entry, not an atomic view of all
         * flags.
         */
        public Collection<TrackedBackgroundOperation> snapshot() {
            return states.entrySet().stream()
                .map(e -> new TrackedBackgroundOperation(e.getKey(), e.getValue()))
                .collect(Collectors.toList());
        }
    }
}
