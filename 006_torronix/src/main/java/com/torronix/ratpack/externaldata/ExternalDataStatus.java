package com.torronix.ratpack.externaldata;

import java.time.Instant;

import ratpack.api.Nullable;

/**
 * Immutable information about the state of an external data providing component.
 */
public final class ExternalDataStatus {

    /**
     * ProviderHealthCheck maps each state. A state without a case there throws during checks.
     */
    enum ProviderState {

        /**
         * Status reporting is disabled.
         */
        DISABLED,

        /**
         * Hasn't yet performed a first fetch.
         */
        PENDING,

        /**
         * Has a valid cached value and the most recent refresh attempt was successful.
         */
        VALID,

        /**
         * The latest refresh attempt failed but we have a previous value
         * and that value has not yet expired.
         */
        FAILURE_USING_PREVIOUS,

        /**
         * The latest refresh attempt failed and we don't have an
         * earlier value to fall back on.
         */
        FAILURE_NO_PREVIOUS,

        /**
         * The most recent refresh attempt failed and we have a previous value
         * but it has expired
         */
        FAILURE_EXPIRED_PREVIOUS

    }

    /**
     * Each factory fixes which fields its state sets. All other fields stay null.
     */
    public static ExternalDataStatus disabled() {
        return new ExternalDataStatus(
            ProviderState.DISABLED,
            null,
            null,
            null,
            null
        );
    }

    public static ExternalDataStatus pending() {
        return new ExternalDataStatus(
            ProviderState.PENDING,
            null,
            null,
            null,
            null
        );
    }

    /**
     * Error fields stay null. Only the refresh time and the description are set.
     */
    public static ExternalDataStatus valid(Instant lastRefreshAt, String valueDescription) {
        return new ExternalDataStatus(
            ProviderState.VALID,
            lastRefreshAt,
            valueDescription,
            null,
            null
        );
    }

    public static ExternalDataStatus failureUsingPrevious(Instant lastRefreshAt, String valueDescription, Instant lastErrorAt, Throwable lastError) {
        return new ExternalDataStatus(
            ProviderState.FAILURE_USING_PREVIOUS,
            lastRefreshAt,
            valueDescription,
            lastErrorAt,
            lastError
        );
    }

    /**
     * Value fields are null because no value exists to describe.
     */
    public static ExternalDataStatus failureNoPrevious(Instant lastErrorAt, Throwable lastError) {
        return new ExternalDataStatus(
            ProviderState.FAILURE_NO_PREVIOUS,
            null,
            null,
            lastErrorAt,
            lastError
        );
    }

    public static ExternalDataStatus failureExpiredPrevious(Instant lastRefreshAt, String valueDescription, Instant lastErrorAt, Throwable lastError) {
        return new ExternalDataStatus(
            ProviderState.FAILURE_EXPIRED_PREVIOUS,
            lastRefreshAt,
            valueDescription,
            lastErrorAt,
            lastError
        );
    }

    /**
     * Only state is public. The other fields are package-private and null unless the state sets
     * them.
     */
    public final ProviderState state;
    @Nullable final Instant lastRefreshAt;
    @Nullable final String valueDescription;
    @Nullable final Instant lastErrorAt;
    @Nullable final Throwable lastError;

    /**
     * Private, so every instance comes from a factory with fields that match its state.
     */
    private ExternalDataStatus(ProviderState state, Instant lastRefreshAt, String valueDescription, Instant lastErrorAt, Throwable lastError) {
        this.state = state;
        this.lastRefreshAt = lastRefreshAt;
        this.valueDescription = valueDescription;
        this.lastErrorAt = lastErrorAt;
        this.lastError = lastError;
    }

}
