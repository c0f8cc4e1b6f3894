package sample.retry;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The example build's tests: one fails on its first run and passes after; one always passes.
 */
public class FlakySample {

    public static final AtomicInteger RUNS = new AtomicInteger();

    @Test
    void failsOnce() {
        assertTrue(RUNS.incrementAndGet() > 1, "first run fails");
    }

    @Test
    void passes() {
    }
}
