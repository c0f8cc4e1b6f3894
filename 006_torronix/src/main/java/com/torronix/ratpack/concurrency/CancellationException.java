/*
 * Unchecked exception that signals cancellation, with a subclass that skips capturing a stack
 * trace so throwing it is cheaper.
 */
package com.torronix.ratpack.concurrency;

public class CancellationException extends RuntimeException {

    public static final class StacklessCancellationException extends CancellationException {

        @Override
        public synchronized Throwable fillInStackTrace() {
            // no stack trace is captured
            return this;
        }

    }

}
