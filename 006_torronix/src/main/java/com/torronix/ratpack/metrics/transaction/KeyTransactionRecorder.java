package com.torronix.ratpack.metrics.transaction;

import java.time.Duration;

/**
 * Accepts the execution details of a {@link KeyTransactionType}.
 */
public interface KeyTransactionRecorder {

    /**
     * Records the duration of a key transaction.
     *
     * @param keyTransactionType the type of the transaction to track
     * @param successful the successfulness flag, used to calculate Apdex scores
     * @param duration the duration of the key transaction
     */
    void record(KeyTransactionType keyTransactionType, boolean successful, Duration duration);
}
