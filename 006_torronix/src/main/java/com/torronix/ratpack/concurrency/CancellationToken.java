/*
 * Defines a cancellation check that code polls. It offers constants for never and always
 * cancelled, a combinator that reports cancelled when either token does, and helpers that turn a
 * cancelled state into a thrown CancellationException.
 */
package com.torronix.ratpack.concurrency;

import java.util.Arrays;

@FunctionalInterface
public interface CancellationToken {

    static CancellationToken never() {
        return NeverCancelled.instance;
    }

    static CancellationToken alwaysCancelled() {
        return () -> true;
    }

    boolean isCancelled();

    default CancellationToken or(CancellationToken cancellationToken) {
        if (cancellationToken instanceof NeverCancelled) {
            return this;
        } else {
            return new CompositeCancellationToken(Arrays.asList(this, cancellationToken));
        }
    }

    default void throwIfCancelled() {
        if (isCancelled()) {
            throw new CancellationException();
        }
    }

    /**
     * The argument is ignored; this overload lets the check be used where a one-argument callback
     * is expected.
     */
    default void throwIfCancelled(@SuppressWarnings("unused") Object ignored) {
        throwIfCancelled();
    }
}
