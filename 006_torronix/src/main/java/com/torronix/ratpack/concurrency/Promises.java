/*
 * Helpers for Ratpack promises. They capture success or error as a Result, adapt a
 * CompletionStage, re-subscribe to a promise while its value meets a condition within a time
 * limit, and run a retried cleanup operation when a promise fails before passing the failure on.
 * The transforms connect custom Downstream implementations to the upstream, so each one decides
 * what the downstream sees for success, error and completion.
 */
package com.torronix.ratpack.concurrency;

import java.time.Duration;
import java.util.concurrent.CompletionStage;

import org.slf4j.Logger;

import com.torronix.enterprise.util.time.DurationMath;

import ratpack.exec.Downstream;
import ratpack.exec.Execution;
import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.exec.Result;
import ratpack.exec.Upstream;
import ratpack.exec.util.retry.AttemptRetryPolicy;
import ratpack.func.Factory;
import ratpack.func.Function;
import ratpack.func.Predicate;

public final class Promises {

    public static final Promise<Boolean> promiseTrue = Promise.value(true);
    public static final Promise<Boolean> promiseFalse = Promise.value(false);

    private Promises() {
    }

    /**
     * Converts a promise into one that always succeeds, with a {@link Result} holding
     * either the success value or the error.
     */
    public static <T> Promise<Result<T>> toResult(Promise<T> p) {
        // An upstream error reaches the downstream as a successful Result, so downstream error
        // handlers never see it; completion without a value is passed through.
        return p.transform(up -> down -> up.connect(new Downstream<T>() {
            @Override
            public void success(T value) {
                down.success(Result.success(value));
            }

            @Override
            public void error(Throwable throwable) {
                down.success(Result.error(throwable));
            }

            @Override
            public void complete() {
                down.complete();
            }
        }));
    }

    /**
     * Instantiate a {@link Promise} via a completion stage.
     *
     * @param supplier A supplier of a completion stage
     * @param <T> The type of the resulting promise
     * @return the resulting promise
     */
    public static <T> Promise<T> fromCompletionStage(Factory<? extends CompletionStage<T>> supplier) {
        // Flattening defers the supplier until subscription, so each subscription creates a new
        // stage, and an exception thrown by create fails the promise.
        return Promise.flatten(() -> Promise.async(downstream -> supplier.create()
            .whenComplete((value, error) -> {
                // A null error means normal completion; a stage that completes with a null value
                // still succeeds with null.
                if (error == null) {
                    downstream.success(value);
                } else {
                    downstream.error(error);
                }
            })));
    }

    public static <T> Function<Promise<T>, Promise<T>> retryWhile(
        Duration timeout,
        Duration wait,
        Predicate<? super T> retryIf
    ) {
        // The RetryDownstream, and with it the start time for the timeout, is created when the
        // promise is subscribed. It reconnects to the same upstream on each retry.
        return in -> in.transform(up -> down -> up.connect(new RetryDownstream<>(up, down, retryIf, timeout, wait)));
    }

    private static class RetryDownstream<T> implements Downstream<T> {

        private final Upstream<? extends T> upstream;
        private final Downstream<? super T> downstream;
        private final Predicate<? super T> shouldRetry;
        private final Duration timeout;
        private final Duration wait;
        /**
         * Start of the retry window, shared by all reconnects of this subscription.
         */
        private final long startNanos = System.nanoTime();

        private RetryDownstream(
            Upstream<? extends T> up,
            Downstream<? super T> down,
            Predicate<? super T> shouldRetry,
            Duration timeout,
            Duration wait
        ) {
            this.upstream = up;
            this.downstream = down;
            this.shouldRetry = shouldRetry;
            this.timeout = timeout;
            this.wait = wait;
        }

        @Override
        public void success(T value) {
            try {
                // Retries while the predicate holds and either the timeout is zero, meaning no
                // limit, or the elapsed time has not exceeded it. For example, with timeout 1s and
                // wait 300ms, the values near 0, 300, 600 and 900 ms trigger retries, and the
                // value near 1.2 s is delivered even if the predicate still holds.
                if (shouldRetry.apply(value) && (timeout.isZero() || !DurationMath.exceeds(elapsed(), timeout))) {
                    // Sleeping through the execution keeps the wait non-blocking before upstream
                    // is connected again.
                    Execution.sleep(wait).then(() -> upstream.connect(this));
                } else {
                    downstream.success(value);
                }
            } catch (Throwable e) {
                downstream.error(e);
            }
        }

        private Duration elapsed() {
            return Duration.ofNanos(System.nanoTime() - startNanos);
        }

        @Override
        public void error(Throwable throwable) {
            // Errors are never retried; only successful values are checked.
            downstream.error(throwable);
        }

        @Override
        public void complete() {
            downstream.complete();
        }
    }

    private static Function<Promise<Void>, Operation> retryPolicy(int attempts, Logger logger, String description) {
        // Re-subscribes the operation's promise up to the given number of attempts, logging each
        // failed attempt with its number and the description.
        return in -> in.retry(
                AttemptRetryPolicy.of(p -> p.maxAttempts(attempts)),
                (i, e) -> logger.warn("Retrying after attempt {} of {} failed", i, description, e)
            ).operation()
            .mapError(e -> logger.warn("Giving up after {} failed", description, e));
    }

    public static <T> Function<Promise<T>, Promise<T>> retry(int attempts, Logger logger, String description, Operation operation) {
        // On an error from the input promise, runs the given operation under the retry policy and
        // then fails with the original error. The input promise itself is not re-run, and
        // successes pass through unchanged.
        return in -> in.apply(recover((Function<Throwable, Operation>) originalError ->
            operation.promise().to(retryPolicy(attempts, logger, description))
        ));
    }

    /**
     * On error, runs the operation returned by the recovery function and then propagates the original error.
     *
     * If that operation fails, the original error is propagated with
     * any error from the operation suppressed.
     *
     * If the recovery call fails, the original error is propagated with
     * any exception from the recovery suppressed.
     */
    private static <T> Function<Promise<T>, Promise<T>> recover(Function<? super Throwable, ? extends Operation> recovery) {
        return in -> in.transform(up -> down -> up.connect(new ratpack.exec.Downstream<T>() {
            @Override
            public void success(T value) {
                down.success(value);
            }

            @Override
            public void error(Throwable originalError) {
                Operation operation;
                try {
                    operation = recovery.apply(originalError);
                } catch (Throwable newError) {
                    // Throwable.addSuppressed throws when given the same exception, so
                    // self-suppression is skipped.
                    if (newError != originalError) {
                        originalError.addSuppressed(newError);
                    }
                    down.error(originalError);
                    return;
                }
                // Whether the operation succeeds or fails, the downstream gets the original error;
                // only its suppressed list differs.
                operation.onError(newError -> {
                    if (newError != originalError) {
                        originalError.addSuppressed(newError);
                    }
                    down.error(originalError);
                })
                .then(() -> down.error(originalError));
            }

            @Override
            public void complete() {
                down.complete();
            }
        }));
    }

}
