/*
 * Combinators over CompletableFuture: a race between a future and a scheduled timeout, a chain of
 * attempts run one at a time and folded into one value, and a race for the first value a predicate
 * accepts.
 */
package com.torronix.enterprise.java.concurrent;

import com.torronix.enterprise.java.result.Outcome;

import java.time.Duration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class FutureUtils {

    private FutureUtils() {
    }

    /**
     * Fails with a TimeoutException when the future is not done within the timeout.
     */
    public static <T> CompletableFuture<T> withTimeout(CompletableFuture<T> future, Duration timeout, ScheduledExecutorService executor) {
        CompletableFuture<T> result = new CompletableFuture<>();
        // The scheduled failure and the future's own completion race for result; whichever
        // completes it first wins, and the later call has no effect.
        executor.schedule(() -> result.completeExceptionally(new TimeoutException("Timed out after " + timeout.toMillis() + " ms")),
            timeout.toMillis(), TimeUnit.MILLISECONDS);
        future.whenComplete((value, failure) -> {
            if (failure != null) {
                result.completeExceptionally(failure);
            } else {
                result.complete(value);
            }
        });
        return result;
    }

    /**
     * Runs the attempts one after another, folding each one's value or failure into the
     * accumulator.
     */
    public static <T, A> CompletableFuture<A> accumulate(
        Supplier<CompletableFuture<T>> attempt,
        int attempts,
        A initial,
        BiFunction<Outcome<T, Throwable>, A, A> fold,
        ScheduledExecutorService executor
    ) {
        CompletableFuture<A> result = CompletableFuture.completedFuture(initial);
        // Each attempt is composed onto the previous stage, so one starts on the executor only
        // after the one before it was folded. With attempts of 0 or less the result is initial
        // itself. Example: 3 attempts, initial 0 and a fold counting failures give 2 when two
        // fail.
        for (int i = 0; i < attempts; i++) {
            result = result.thenComposeAsync(accumulated -> attempt.get().handle((value, failure) -> fold.apply(
                failure == null ? Outcome.success(value) : Outcome.failure(unwrap(failure)), accumulated)), executor);
        }
        return result;
    }

    /**
     * The value of the first future to complete with a value that matches; fails when none does.
     */
    public static <T> CompletableFuture<T> firstMatching(List<CompletableFuture<T>> futures, Predicate<T> predicate) {
        CompletableFuture<T> result = new CompletableFuture<>();
        // Only failures and non-matching values decrement the count, so the no-match failure comes
        // only once every future has done so. Example: of three, one fails and one does not match,
        // leaving 1; the third then decides.
        AtomicInteger remaining = new AtomicInteger(futures.size());
        if (futures.isEmpty()) {
            // An empty list never runs a callback, so the result fails here at once.
            result.completeExceptionally(new NoSuchElementException("Nothing to choose from"));
        }
        for (CompletableFuture<T> future : futures) {
            future.whenComplete((value, failure) -> {
                if (failure == null && predicate.test(value)) {
                    result.complete(value);
                } else if (remaining.decrementAndGet() == 0) {
                    result.completeExceptionally(new NoSuchElementException("No result matched"));
                }
            });
        }
        return result;
    }

    private static Throwable unwrap(Throwable failure) {
        // Stages wrap a failure in CompletionException; the fold gets its cause instead.
        return failure instanceof CompletionException && failure.getCause() != null ? failure.getCause() : failure;
    }
}
