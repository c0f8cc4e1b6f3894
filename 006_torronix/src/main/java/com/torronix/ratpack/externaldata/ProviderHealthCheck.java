/*
 * Adapts one StatusReporter to Ratpack's HealthCheck interface. The name comes from the reporter,
 * and each check reads the reporter's current status and maps its state to a healthy or unhealthy
 * result with a formatted message. Only FAILURE_NO_PREVIOUS and FAILURE_EXPIRED_PREVIOUS count as
 * unhealthy; a failure that can still fall back on a previous value stays healthy and is flagged
 * only in the message.
 */
package com.torronix.ratpack.externaldata;

import ratpack.exec.Promise;
import ratpack.health.HealthCheck;
import ratpack.registry.Registry;

/**
 * Makes a {@link StatusReporter} look like a {@link HealthCheck}
 * in order that its failure status is exposed.
 */
final class ProviderHealthCheck implements HealthCheck {

    private final StatusReporter provider;

    ProviderHealthCheck(StatusReporter provider) {
        this.provider = provider;
    }

    @Override
    public final String getName() {
        return provider.getName();
    }

    @Override
    public final Promise<Result> check(Registry registry) throws Exception {
        // Promise.sync defers the status() call until the promise is subscribed, so each run sees
        // the status at that moment rather than when check was called.
        return Promise.sync(() -> {
            ExternalDataStatus status = provider.status();
            switch (status.state) {
                case DISABLED:
                    return Result.healthy("disabled");
                case PENDING:
                    return Result.healthy("pending");
                case VALID:
                    // Result.healthy formats its message from the arguments, e.g. description "3
                    // rates" and its Instant give "3 rates @ " followed by the Instant's text.
                    return Result.healthy("%s @ %s", status.valueDescription, status.lastRefreshAt);
                case FAILURE_USING_PREVIOUS:
                    // Still healthy because a usable earlier value exists; only the message
                    // reports the failure.
                    return Result.healthy("FAILED - using: %s @ %s, error: %s @ %s)",
                        status.valueDescription, status.lastRefreshAt,
                        status.lastError.toString(), status.lastErrorAt
                    );
                case FAILURE_NO_PREVIOUS:
                    // Failure states must carry a non-null lastError, because toString() on null
                    // would fail the promise with a NullPointerException.
                    return Result.unhealthy("FAILED - no previous value to use, error: %s @ %s)",
                        status.lastError.toString(), status.lastErrorAt
                    );
                case FAILURE_EXPIRED_PREVIOUS:
                    return Result.unhealthy("FAILED (value has expired) - using: %s @ %s, error: %s @ %s)",
                        status.valueDescription, status.lastRefreshAt,
                        status.lastError.toString(), status.lastErrorAt
                    );
                // Reached only if a state is added to ProviderState without a case here; the
                // exception fails the check's promise.
                default:
                    throw new IllegalStateException("Unhandled external data provider status: " + status.state);
            }
        });
    }
}
