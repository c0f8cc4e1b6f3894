package com.torronix.ratpack.util.periodic;

import com.torronix.ratpack.scheduling.periodic.PeriodicTask;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import org.slf4j.Logger;

import ratpack.exec.ExecController;
import ratpack.exec.Promise;
import ratpack.func.Factory;

/**
 * A value fetched again each update interval while the server runs. It keeps the last value
 * fetched and the failure of the fetches since then, each with the time it was recorded.
 */
public abstract class RefreshingValue<T> extends PeriodicTask {

    public static final class Timestamped<V> {
        public final V value;
        public final Instant timestamp;

        Timestamped(V value, Instant timestamp) {
            this.value = value;
            this.timestamp = timestamp;
        }
    }

    private final Clock clock;
    private final Logger logger;
    private final Duration failureToleranceInterval;
    private final Factory<? extends Promise<T>> fetcher;

    protected volatile Optional<Timestamped<T>> lastValue = Optional.empty();
    /**
     * The latest failure since the last successful fetch; a success clears it.
     */
    protected volatile Optional<Timestamped<Throwable>> lastFailure = Optional.empty();

    protected RefreshingValue(String name, ExecController execController, Clock clock, Logger logger, Duration updateInterval, Duration failureToleranceInterval, Factory<? extends Promise<T>> fetcher) {
        super(name, execController, updateInterval);
        this.clock = clock;
        this.logger = logger;
        this.failureToleranceInterval = failureToleranceInterval;
        this.fetcher = fetcher;
    }

    @Override
    protected void refresh() throws Exception {
        fetcher.create().result(result -> {
            Instant now = clock.instant();
            if (result.isError()) {
                logger.warn("Refreshing {} failed", getName(), result.getThrowable());
                lastFailure = Optional.of(new Timestamped<>(result.getThrowable(), now));
            } else {
                lastValue = Optional.of(new Timestamped<>(result.getValue(), now));
                lastFailure = Optional.empty();
            }
        });
    }

    /**
     * Whether the last value was fetched no longer than the failure tolerance ago.
     */
    protected boolean isWithinFailureTolerance() {
        return lastValue.map(v -> !clock.instant().isAfter(v.timestamp.plus(failureToleranceInterval))).orElse(false);
    }
}
