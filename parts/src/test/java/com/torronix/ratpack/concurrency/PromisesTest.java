/*
 * Checks that the retry wrapper re-runs a synchronous promise while its predicate holds. The
 * counter yields 1, 2 and then 3, and retrying stops at 3 because 3 < 3 is false, well inside the
 * ten-second timeout.
 */
package com.torronix.ratpack.concurrency;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import ratpack.exec.Promise;

class PromisesTest {

    @Test
    void retriesWhileThePredicateHoldsWithinTheTimeout() {
        AtomicInteger attempts = new AtomicInteger();
        AtomicInteger result = new AtomicInteger();
        Concurrency.runBlocking(Promise.sync(attempts::incrementAndGet)
            .apply(Promises.retryWhile(Duration.ofSeconds(10), Duration.ofMillis(1), n -> n < 3))
            .operation(result::set));

        assertEquals(3, result.get());
    }
}
