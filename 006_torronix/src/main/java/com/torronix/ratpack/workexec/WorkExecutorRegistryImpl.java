/*
 * Deduplicates and caches asynchronous work per input. Each executor's async loading cache has a
 * loader that starts work in a new execution and records it in running; execute joins the cached
 * future and, while the work still runs, registers the caller so its cancellation token is
 * watched. A scheduled check drops cancelled callers, times out work and cancels work left without
 * callers past the grace period. close stops the checks and cancels all running work.
 */
package com.torronix.ratpack.workexec;

import com.github.benmanes.caffeine.cache.AsyncLoadingCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.cache.CacheFactory;
import com.torronix.ratpack.concurrency.CancellationException;
import com.torronix.ratpack.concurrency.CancellationToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import ratpack.exec.Downstream;
import ratpack.exec.ExecController;
import ratpack.exec.Promise;

/**
 * Runs work once per input for all callers that ask for it while it runs, and keeps its result for
 * the executor's cacheFor. Every checkInterval, callers whose cancellation token is cancelled are
 * let go, and work that runs past the executor's timeout fails. Work that no caller waits for any
 * more is cancelled once retryGracePeriod passes without a caller coming back for it.
 */
@Singleton
final class WorkExecutorRegistryImpl implements WorkExecutorRegistry {

    private final ExecController execController;
    private final CacheFactory cacheFactory;
    private final WorkExecutorServiceConfig serviceConfig;

    @Inject
    WorkExecutorRegistryImpl(ExecController execController, CacheFactory cacheFactory, WorkExecutorServiceConfig serviceConfig) {
        this.execController = execController;
        this.cacheFactory = cacheFactory;
        this.serviceConfig = serviceConfig;
    }

    @Override
    public <I, O> WorkExecutor<I, O> createExecutor(String name, WorkExecutorConfig config, WorkFunction<I, O> workFunction) {
        return new Executor<>(name, config, workFunction);
    }

    private final class Executor<I, O> implements WorkExecutor<I, O> {

        private final WorkExecutorConfig config;
        private final WorkFunction<I, O> workFunction;
        /**
         * An entry is removed when its result completes, only if it is still the same Work, so a
         * newer run for that input stays.
         */
        private final Map<I, Work<O>> running = new ConcurrentHashMap<>();
        /**
         * Completed results stay for cacheFor after they were written; a failed future is not kept
         * by the async cache, so the next call starts the work again.
         */
        private final AsyncLoadingCache<I, O> results;
        private final ScheduledFuture<?> checks;

        Executor(String name, WorkExecutorConfig config, WorkFunction<I, O> workFunction) {
            this.config = config;
            this.workFunction = workFunction;
            this.results = cacheFactory.buildAsync(s -> s.named(name).location(WorkExecutor.class).expireAfterWrite(config.cacheFor()), (input, executor) -> start(input));
            long interval = serviceConfig.checkInterval().toNanos();
            // Fixed delay, so runs of check never overlap; the interval is also the first delay.
            this.checks = execController.getExecutor().scheduleWithFixedDelay(this::check, interval, interval, TimeUnit.NANOSECONDS);
        }

        private CompletableFuture<O> start(I input) {
            Work<O> work = new Work<>();
            // Put in running before the fork so execute finds it right after the cache hands out
            // this future.
            running.put(input, work);
            work.result.whenComplete((o, e) -> running.remove(input, work));
            execController.fork()
                .onError(work.result::completeExceptionally)
                .start(e -> workFunction.apply(input, work::isCancelled).then(work.result::complete));
            return work.result;
        }

        @Override
        public Promise<O> execute(I input, WorkExecutionConfig executionConfig) {
            return Promise.async(down -> {
                // The running or cached future, or new work started through the loader.
                CompletableFuture<O> result = results.get(input);
                Caller<O> caller = new Caller<>(executionConfig.cancellationToken(), down);
                Work<O> work = running.get(input);
                // Only callers of a run still in progress are tracked; for a cached result no Work
                // matches, and the caller just completes from the finished future.
                if (work != null && work.result == result) {
                    work.callers.add(caller);
                }
                // Each caller completes once, from here or from check when its token is cancelled,
                // whichever comes first.
                result.whenComplete(caller::complete);
            });
        }

        private void check() {
            long now = System.nanoTime();
            running.values().forEach(work -> {
                // Callers with a cancelled token get a CancellationException here; completed
                // callers are dropped too.
                work.callers.removeIf(Caller::isDoneOrCancelled);
                // With a 30-second timeout, work started 31 seconds ago fails with
                // TimeoutException for all callers left; with no timeout this never fires.
                if (config.timeout().map(t -> now - work.started >= t.toNanos()).orElse(false)) {
                    work.cancel(new TimeoutException("Work did not finish within " + config.timeout().get()));
                } else if (!work.callers.isEmpty()) {
                    // Any waiting caller resets the abandonment clock.
                    work.abandonedAt = null;
                } else if (work.abandonedAt == null) {
                    // The first check that finds no callers starts the grace period; a later check
                    // cancels, so with a 1-second interval and 5-second grace, work runs about 5
                    // to 6 seconds past its last caller.
                    work.abandonedAt = now;
                } else if (now - work.abandonedAt >= serviceConfig.retryGracePeriod().toNanos()) {
                    work.cancel(new CancellationException());
                }
            });
        }

        @Override
        public void close() {
            // false lets a running check finish; then running work fails with
            // CancellationException and cached results are dropped.
            checks.cancel(false);
            running.values().forEach(work -> work.cancel(new CancellationException()));
            results.synchronous().invalidateAll();
        }
    }

    private static final class Work<O> {
        final CompletableFuture<O> result = new CompletableFuture<>();
        final List<Caller<O>> callers = new CopyOnWriteArrayList<>();
        /**
         * Taken just before the work's execution is forked, so the timeout counts from the start.
         */
        final long started = System.nanoTime();
        volatile boolean cancelled;
        /**
         * Touched only by check, whose runs don't overlap.
         */
        Long abandonedAt;

        boolean isCancelled() {
            return cancelled;
        }

        void cancel(Throwable reason) {
            // The flag is set before the future fails, so callers who see the failure find the
            // work's check already reporting cancelled.
            cancelled = true;
            result.completeExceptionally(reason);
        }
    }

    private static final class Caller<O> {
        private final CancellationToken cancellationToken;
        private final Downstream<? super O> downstream;
        private final AtomicBoolean done = new AtomicBoolean();

        Caller(CancellationToken cancellationToken, Downstream<? super O> downstream) {
            this.cancellationToken = cancellationToken;
            this.downstream = downstream;
        }

        /**
         * Matches whenComplete's arguments; the done flag makes the downstream signalled once,
         * whichever path calls first.
         */
        void complete(O value, Throwable error) {
            if (done.compareAndSet(false, true)) {
                if (error == null) {
                    downstream.success(value);
                } else {
                    downstream.error(error);
                }
            }
        }

        boolean isDoneOrCancelled() {
            // A cancelled token fails this caller alone; the shared work goes on for the others.
            if (!done.get() && cancellationToken.isCancelled()) {
                complete(null, new CancellationException());
            }
            return done.get();
        }
    }
}
