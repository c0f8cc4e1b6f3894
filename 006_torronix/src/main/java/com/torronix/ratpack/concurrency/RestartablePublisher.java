/*
 * Wraps a publisher for a single subscriber and keeps that subscriber's demand across upstream
 * subscriptions, so the stream can continue on a replacement publisher after an error or after
 * pause and resume. Demand is counted in requested: each request adds to it, each delivered item
 * subtracts one, and every new upstream subscription is asked for what is still outstanding. An
 * upstream error hands the restart handler the error and a callback that subscribes the same inner
 * subscriber to the replacement. Pausing cancels the current upstream and ignores any signals it
 * still sends; resuming asks the handler for a new publisher, passing a null error.
 */
package com.torronix.ratpack.concurrency;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.torronix.ratpack.stream.PausableSubscription;

import ratpack.func.BiAction;
import ratpack.stream.TransformablePublisher;

/**
 * Concatenates subscriptions to the given {@link TransformablePublisher} to implement retry on error.
 * <p>
 * If an error occurs, the given {@code publisherFactory} is called with the error and a consumer.
 * The consumer should be given a new {@link TransformablePublisher} to continue the supply,
 * or {@code null} to fail the stream.
 */
public class RestartablePublisher<T> implements TransformablePublisher<T> {

    private static final Logger log = LoggerFactory.getLogger(RestartablePublisher.class);
    private final TransformablePublisher<T> upstream;
    private final BiAction<Throwable, Consumer<TransformablePublisher<T>>> restartHandler;
    /**
     * Outstanding demand: added to on each downstream request and reduced by one per delivered
     * item.
     */
    private final AtomicLong requested = new AtomicLong();
    /**
     * Guards the single allowed subscription.
     */
    private final AtomicBoolean subscribed = new AtomicBoolean();
    /**
     * While set, items, errors and completion from upstream are dropped.
     */
    private final AtomicBoolean paused = new AtomicBoolean();
    private Subscriber<? super T> downstream;
    /**
     * One inner subscriber is reused for every upstream, including replacements.
     */
    private Subscriber<? super T> upstreamSubscriber;
    private Subscription upstreamSubscription;
    /**
     * Remembered so that an upstream which subscribes after cancellation is cancelled at once.
     */
    private boolean cancelled;

    public RestartablePublisher(TransformablePublisher<T> upstream, BiAction<Throwable, Consumer<TransformablePublisher<T>>> publisherFactory) {
        this.upstream = upstream;
        this.restartHandler = publisherFactory;
    }

    @Override
    public void subscribe(Subscriber<? super T> s) {
        if (subscribed.getAndSet(true)) {
            throw new IllegalStateException("Only one subscription supported");
        } else {
            downstream = s;
            upstreamSubscriber = new UpstreamSubscriber();
            // The downstream is subscribed first, so it may request before an upstream
            // subscription exists. Those requests are only counted.
            downstream.onSubscribe(new DownstreamSubscription());
            upstream.subscribe(upstreamSubscriber);
        }
    }

    private class UpstreamSubscriber implements Subscriber<T> {
        @Override
        public void onSubscribe(Subscription s) {
            upstreamSubscription = s;
            // request anything received while waiting for the upstream
            if (cancelled) {
                s.cancel();
            } else if (requested.get() > 0) {
                // For example, if the downstream requested 10, 4 were delivered and then upstream
                // failed, the replacement subscription is asked for 6.
                s.request(requested.get());
            }
        }

        @Override
        public void onNext(T item) {
            if (paused.get()) {
                return;
            }
            requested.decrementAndGet();
            downstream.onNext(item);
        }

        @Override
        public void onError(Throwable t) {
            if (paused.get()) {
                return;
            }
            // We try to restart
            log.warn("Failed to fetch new items. Retrying. Error: " + t.getMessage());
            // Cleared so that requests made before the replacement subscribes are only counted,
            // then replayed in onSubscribe.
            upstreamSubscription = null;
            restart(t);
        }

        @Override
        public void onComplete() {
            if (paused.get()) {
                return;
            }
            downstream.onComplete();
        }
    }

    private void restart(Throwable t) {
        try {
            restartHandler.execute(t, newUpstream -> {
                if (newUpstream != null) {
                    newUpstream.subscribe(upstreamSubscriber);
                    log.info("Stream was restarted. Publisher is back to normal operation.");
                } else {
                    // The handler declined to supply a new publisher. The downstream fails with
                    // the original error, or with a new RuntimeException when there is none, as
                    // after resume.
                    downstream.onError(Optional.ofNullable(t).orElseGet(() -> new RuntimeException("Could not restart stream")));
                }
            });
        } catch (Exception e) {
            // An exception from the handler itself also fails the downstream.
            downstream.onError(e);
        }
    }

    private class DownstreamSubscription implements PausableSubscription {
        @Override
        public void request(long n) {
            requested.addAndGet(n);
            // Requests that arrive between upstream subscriptions are only counted; the next
            // upstream onSubscribe asks for them.
            if (upstreamSubscription != null) {
                upstreamSubscription.request(n);
            } else {
                log.debug("Waiting for subscription. Unfulfilled: {}. ", requested);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            Optional.ofNullable(upstreamSubscription).ifPresent(Subscription::cancel);
        }

        @Override
        public void pause() {
            RestartablePublisher.this.pause();
        }

        @Override
        public void resume() {
            RestartablePublisher.this.resume();
        }
    }

    public void pause() {
        if (paused.compareAndSet(false, true)) {
            // Cancelling drops the current upstream, while the outstanding demand stays in
            // requested for the resumed subscription.
            Optional.ofNullable(upstreamSubscription).ifPresent(Subscription::cancel);
            upstreamSubscription = null;
        }
    }

    public void resume() {
        if (paused.compareAndSet(true, false)) {
            // Resume is a restart with no error, so the handler decides which publisher continues
            // the stream.
            restart(null);
        } else {
            // Resuming twice, or without a pause, throws.
            throw new IllegalStateException("Resuming non-paused subscription");
        }
    }

    public boolean isPaused() {
        return paused.get();
    }
}
