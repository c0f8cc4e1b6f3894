/*
 * Builds the callback that logs a failed attempt before the retry policy waits and tries again.
 */
package com.torronix.scan.copy;

import com.torronix.enterprise.cli.Terminal;

import ratpack.exec.util.retry.RetryPolicy;
import ratpack.func.BiAction;

final class RetryLogger {
    static BiAction<? super Integer, ? super Throwable> retryLogger(
        String desc, RetryPolicy retryPolicy, Terminal console
    ) {
        // The printed delay is read from the policy itself, and the message is printed only once
        // that delay value is available.
        return (attempt, error) -> retryPolicy.delay().then(delay ->
            console.printlnError(
                "Attempt " + attempt + " to " + desc + " failed. " +
                    "Retrying in " + delay.toSeconds() + "s. " +
                    "Error: " + error.getMessage()
            )
        );
    }

    private RetryLogger() {
    }
}
