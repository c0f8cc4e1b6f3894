package com.torronix.ratpack.timing;

import java.time.Duration;
import java.util.function.Supplier;

import ratpack.func.Action;
import ratpack.func.Block;

/**
 * Helps time blocks of code.
 */
public final class Timing {

    /**
     * Runs a block of code and records its duration.
     *
     * @param timeReporter callback to record the duration
     * @param block block of code to run
     */
    public static void timeBlock(Action<Duration> timeReporter, Block block) throws Exception {
        // System.nanoTime is monotonic, unlike wall-clock time, so the measured duration cannot be
        // thrown off by clock changes. If the block throws, the reporter is never called.
        long start = System.nanoTime();
        block.execute();
        Duration duration = Duration.ofNanos(System.nanoTime() - start);
        timeReporter.execute(duration);
    }

    /**
     * Runs a supplier and records its duration.
     *
     * @param timeReporter callback to record the duration
     * @param supplier provider of the value
     * @return the supplied value
     */
    public static <T> T timeSupplier(Action<Duration> timeReporter, Supplier<T> supplier) throws Exception {
        // The reporter runs after the value is produced; if the reporter throws, the value is not
        // returned.
        long start = System.nanoTime();
        T value = supplier.get();
        Duration duration = Duration.ofNanos(System.nanoTime() - start);
        timeReporter.execute(duration);
        return value;
    }

    private Timing() {}
}
