package com.torronix.ratpack.metrics.transaction;

import com.torronix.enterprise.util.Preconditions2;

import ratpack.exec.Execution;

/**
 * Interface for the {@link Enum}s that contain each transaction type.
 */
public interface KeyTransactionType {

    String getName();

    /**
     * Registers this {@link KeyTransactionType} with the current Ratpack {@link Execution}.
     * Fails if a transaction type has already been registered with the execution.
     */
    default void register() {
        Execution currentExecution = Execution.current();
        Preconditions2.check(
                !currentExecution.maybeGet(KeyTransactionType.class).isPresent(),
                () -> "Missing transaction type!"
        );
        currentExecution.add(this);
    }
}
