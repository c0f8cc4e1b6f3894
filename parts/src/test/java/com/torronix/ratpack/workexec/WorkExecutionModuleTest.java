/*
 * Starts a test application with the work execution module and takes the WorkExecutorRegistry from
 * its registry to create named executors. Each test starts its own server through registry(),
 * which stores it in the field that the after-each hook stops. Results are read by running a
 * promise to completion on a blocking execution. Cancellation is observed through a latch that the
 * work counts down once its token reports cancelled.
 */
package com.torronix.ratpack.workexec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torronix.ratpack.bootstrap.TestAppLauncher;
import com.torronix.ratpack.concurrency.CancellationException;
import com.torronix.ratpack.concurrency.CancellationToken;
import com.torronix.ratpack.concurrency.Concurrency;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ratpack.exec.Promise;
import ratpack.server.RatpackServer;

/**
 * Work executors from the registry that WorkExecutionModule binds in a started application.
 */
class WorkExecutionModuleTest {

    @TempDir
    Path baseDir;

    private RatpackServer server;

    @AfterEach
    void stop() throws Exception {
        // Each test must have called registry(), or the field is still null at this point.
        server.stop();
    }

    @Test
    void runsWorkOncePerInputAndKeepsItsResultForCacheFor() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        WorkExecutor<String, String> executor = registry().createExecutor("greet",
            ImmutableWorkExecutorConfig.builder().cacheFor(Duration.ofMinutes(1)).build(),
            (input, token) -> Promise.value(input + runs.incrementAndGet()));

        // Each result is the input plus the run count. "a" runs once and its cached "a1" comes
        // back again, while "b" is a new input, runs second and gives "b2".
        assertEquals(List.of("a1", "a1", "b2"), List.of(run(executor.execute("a")), run(executor.execute("a")), run(executor.execute("b"))));
    }

    @Test
    void failsWorkThatRunsPastItsTimeoutAndCancelsIt() throws Exception {
        CountDownLatch workCancelled = new CountDownLatch(1);
        WorkExecutor<String, String> executor = registry().createExecutor("slow",
            ImmutableWorkExecutorConfig.builder().timeout(Duration.ofMillis(200)).build(), untilCancelled(workCancelled));

        RuntimeException error = assertThrows(RuntimeException.class, () -> run(executor.execute("a")));

        // The timeout reaches the caller wrapped in a RuntimeException whose cause is the
        // TimeoutException. The work still sees its token cancelled afterwards.
        assertInstanceOf(TimeoutException.class, error.getCause());
        assertTrue(workCancelled.await(5, TimeUnit.SECONDS));
    }

    @Test
    void letsACancelledCallerGoAndCancelsWorkThatNobodyComesBackForWithinTheGracePeriod() throws Exception {
        // Sets checkInterval to 20 ms and retryGracePeriod to 300 ms; the elapsed-time check at
        // the end relies on the 300 ms.
        Files.writeString(baseDir.resolve("work-conf.yaml"), "workExec:\n  checkInterval: PT0.02S\n  retryGracePeriod: PT0.3S\n");
        CountDownLatch workCancelled = new CountDownLatch(1);
        WorkExecutor<String, String> executor = registry().createExecutor("abandoned", untilCancelled(workCancelled));
        // A token that is cancelled from the start makes the caller give up at once with a
        // CancellationException, while the work itself goes on until its own token is cancelled.
        WorkExecutionConfig config = ImmutableWorkExecutionConfig.builder().cancellationToken(CancellationToken.alwaysCancelled()).build();

        long start = System.nanoTime();
        assertThrows(CancellationException.class, () -> run(executor.execute("a", config)));
        assertTrue(workCancelled.await(5, TimeUnit.SECONDS));
        // The work is cancelled only after nobody came back for it within the 300 ms grace period,
        // so at least that long has passed since the call.
        assertTrue(System.nanoTime() - start >= Duration.ofMillis(300).toNanos());
    }

    /**
     * Work that ends, failed, once its cancellation token is cancelled.
     */
    private static WorkFunction<String, String> untilCancelled(CountDownLatch workCancelled) {
        // The wait runs on a new thread, so the execution thread stays free while the loop polls
        // the token about once a millisecond.
        return (input, token) -> Promise.async(down -> new Thread(() -> {
            while (!token.isCancelled()) {
                LockSupport.parkNanos(1_000_000);
            }
            workCancelled.countDown();
            down.error(new CancellationException());
        }).start());
    }

    private static <T> T run(Promise<T> promise) {
        AtomicReference<T> result = new AtomicReference<>();
        // runBlocking returns once the operation has completed, so the reference holds the value;
        // a failed promise throws instead of setting it.
        Concurrency.runBlocking(promise.operation(result::set));
        return result.get();
    }

    private WorkExecutorRegistry registry() throws Exception {
        server = new TestAppLauncher("Work", baseDir, chain -> { }, new WorkExecutionModule()).start();
        return server.getRegistry().get().get(WorkExecutorRegistry.class);
    }
}
