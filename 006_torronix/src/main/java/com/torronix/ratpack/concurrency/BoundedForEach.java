/*
 * Subscribes to a reactive stream and runs each item's work in its own forked Ratpack execution,
 * capping demand so that no more than maxForks items are in flight at once. The static forEach
 * methods create the subscriber and subscribe it immediately. operation() exposes the completion
 * promise, and awaitIdle() polls the shared active count. The subscriber first asks upstream for
 * maxForks items, then for one more each time a fork ends, until upstream completes or fails. The
 * first error, from upstream or from any fork, is kept and becomes the result once upstream is
 * done and no forks remain.
 */
package com.torronix.ratpack.concurrency;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import com.torronix.ratpack.support2.PromiseOptionals;

import ratpack.exec.ExecController;
import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.exec.util.Promised;

/**
 * Runs an {@link Operation} for each item of a reactive stream, with at most {@code maxForks} of them active at once.
 */
public final class BoundedForEach<T> {

    /**
     * Delay between checks of the active count in awaitIdle.
     */
    private static final Duration pollInterval = Duration.ofMillis(100);

    private final ForEachSubscriber<T> subscriber;

    private BoundedForEach(ForEachSubscriber<T> subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * Takes the controller bound to the calling thread, so it must be called from a
     * Ratpack-managed thread.
     */
    public static <T> BoundedForEach<T> forEach(int maxForks, Publisher<T> publisher, Function<T, Operation> workFunction) {
        return forEach(maxForks, publisher, workFunction, ExecController.require());
    }

    public static <T> BoundedForEach<T> forEach(int maxForks, Publisher<T> publisher, Function<T, Operation> workFunction, ExecController execController) {
        ForEachSubscriber<T> subscriber = new ForEachSubscriber<>(execController, maxForks, workFunction);
        // Subscription happens here, so items may start being processed before operation() or
        // awaitIdle() is called.
        publisher.subscribe(subscriber);
        return new BoundedForEach<>(subscriber);
    }

    /**
     * Collapse the {@link ForEachSubscriber#result} promise into an operation.
     */
    public Operation operation() {
        // Completes when the subscriber calls finish, either successfully or with the first
        // recorded error.
        return subscriber.result.promise().operation();
    }

    /**
     * Returns an operation that waits until all active forks are complete.
     */
    public Operation awaitIdle() {
        // Each round checks the count. At zero the source yields no operation and the loop ends;
        // otherwise it runs a 100 ms delay and checks again. It does not wait for the result, so
        // forks started by later items can make the count non-zero again.
        return OperationLoop.of(() -> subscriber.activeCount.get() == 0
            ? PromiseOptionals.empty()
            : Promise.value(Optional.of(
            Promise.ofNull()
                .defer(pollInterval)
                .operation()
        ))
        ).toOperation();
    }

    private static class ForEachSubscriber<T> implements Subscriber<T> {

        private final ExecController execController;
        private final int maxForks;
        private final Function<T, Operation> workFunction;

        /**
         * Items whose fork has started but not yet completed; incremented before the fork starts
         * and decremented in its completion callback.
         */
        private final AtomicInteger activeCount = new AtomicInteger();
        /**
         * Holds only the first error seen; later ones are dropped.
         */
        private final AtomicReference<Throwable> firstError = new AtomicReference<>();

        private final Promised<Void> result = new Promised<>();
        /**
         * Guards finish so the result is completed exactly once.
         */
        private final AtomicBoolean finished = new AtomicBoolean();

        private Subscription subscription;
        /**
         * Set by onError or onComplete; after that no more items are requested, and the fork that
         * completes last calls finish.
         */
        private volatile boolean upstreamComplete;

        private ForEachSubscriber(ExecController execController, int maxForks, Function<T, Operation> workFunction) {
            this.execController = execController;
            this.maxForks = maxForks;
            this.workFunction = workFunction;
        }

        @Override
        public void onSubscribe(Subscription s) {
            subscription = s;
            // Initial demand equals the fork limit, and afterwards each finished fork asks for
            // exactly one replacement. For example, with maxForks 3 at most three items are
            // requested or in flight.
            subscription.request(maxForks);
        }

        @Override
        public void onNext(T item) {
            // Counted before the fork starts, so neither awaitIdle nor the completion checks can
            // see this item as finished before its work ends.
            activeCount.incrementAndGet();
            execController.fork()
                .onError(t -> {
                    // A failing fork is treated like an upstream error: its error is recorded,
                    // upstream is marked done, and the subscription is cancelled so no new items
                    // arrive.
                    this.onError(t);
                    subscription.cancel();
                })
                .onComplete(e -> {
                    // Registered as the fork's completion callback, so the count is decremented
                    // when the fork ends.
                    int remainingActive = activeCount.decrementAndGet();
                    // Only the fork that brings the count to zero after upstream has ended calls
                    // finish; finish ignores repeat calls.
                    if (remainingActive == 0 && upstreamComplete) {
                        finish();
                    }
                    // Replaces the finished item with a single new request, keeping the number in
                    // flight at maxForks.
                    if (!upstreamComplete) {
                        subscription.request(1);
                    }
                }).start(Operation.flatten(() -> workFunction.apply(item)));
        }

        @Override
        public void onError(Throwable e) {
            // An upstream failure stops further requests; forks that are already running carry on.
            upstreamComplete = true;
            this.firstError.updateAndGet(existing -> {
                if (existing != null) {
                    return existing;
                } else {
                    return e;
                }
            });
            // If forks are still active, the last one to complete calls finish instead.
            if (activeCount.get() == 0) {
                finish();
            }
        }

        @Override
        public void onComplete() {
            upstreamComplete = true;
            // With forks still running, finish is left to the fork that brings the count to zero.
            if (activeCount.get() == 0) {
                finish();
            }
        }

        private void finish() {
            // Both the upstream callbacks and a completing fork can reach this point; only the
            // first call completes the result.
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            Throwable error = firstError.get();
            if (error != null) {
                result.error(error);
            } else {
                result.success(null);
            }
        }
    }


}
