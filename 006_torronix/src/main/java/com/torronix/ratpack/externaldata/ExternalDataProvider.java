/*
 * Combines a periodically refreshed value with status reporting. The fetcher, timing and stored
 * records come from RefreshingValue, and status() turns its last stored value and last stored
 * failure into one of the ExternalDataStatus states. Subclasses supply describeValue so the status
 * carries a readable summary instead of the raw value. ProviderHealthCheck then turns that status
 * into a health check result.
 */
package com.torronix.ratpack.externaldata;

import com.torronix.ratpack.util.periodic.RefreshingValue;

import java.time.Clock;
import java.time.Duration;

import org.slf4j.Logger;

import ratpack.exec.ExecController;
import ratpack.exec.Promise;
import ratpack.func.Factory;

/**
 * A wrapper around a {@link RefreshingValue} which also
 * implements {@link StatusReporter}.
 * <p>
 * You need to implement {@link #describeValue(Object)}
 * as well, for when the value is reported in status. Just returning
 * {@link Object#toString()} is probably not what you want.
 *
 * @param <T> value type
 */
public abstract class ExternalDataProvider<T> extends RefreshingValue<T> implements StatusReporter {

    /**
     * All arguments go straight to RefreshingValue; this class adds no state of its own.
     */
    public ExternalDataProvider(String name, ExecController execController, Clock clock, Logger logger, Duration updateInterval, Duration failureToleranceInterval, Factory<? extends Promise<T>> fetcher) {
        super(name, execController, clock, logger, updateInterval, failureToleranceInterval, fetcher);
    }

    /**
     * Called from status() on every status request with the last stored value, so it runs as often
     * as health checks do.
     */
    protected abstract String describeValue(T value);

    /**
     * A value with no failure is VALID. A value plus a failure is FAILURE_USING_PREVIOUS or
     * FAILURE_EXPIRED_PREVIOUS, depending on isWithinFailureTolerance. A failure alone is
     * FAILURE_NO_PREVIOUS, and neither record gives PENDING.
     */
    @Override
    public ExternalDataStatus status() {
        RefreshingValue.Timestamped<T> value = this.lastValue.orElse(null);
        RefreshingValue.Timestamped<Throwable> failure = this.lastFailure.orElse(null);

        // A recorded failure outranks the value: even with a value present, a non-empty
        // lastFailure makes the state one of the failure states.
        if (value != null) {
            String description = describeValue(value.value);
            if (failure == null) {
                return ExternalDataStatus.valid(
                    value.timestamp,
                    description
                );
            }

            // The tolerance check only chooses between the two failure states; the description and
            // both timestamps are reported either way.
            if (isWithinFailureTolerance()) {
                return ExternalDataStatus.failureUsingPrevious(
                    value.timestamp,
                    description,
                    failure.timestamp,
                    failure.value
                );
            } else {
                return ExternalDataStatus.failureExpiredPrevious(
                    value.timestamp,
                    description,
                    failure.timestamp,
                    failure.value
                );
            }
        }

        if (failure != null) {
            return ExternalDataStatus.failureNoPrevious(
                failure.timestamp,
                failure.value
            );
        }

        return ExternalDataStatus.pending();
    }
}
