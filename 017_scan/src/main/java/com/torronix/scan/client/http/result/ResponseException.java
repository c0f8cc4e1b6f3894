package com.torronix.scan.client.http.result;

/**
 * Reading the answer failed with an I/O error.
 */
public final class ResponseException extends RuntimeException {

    private final Exception exception;

    public ResponseException(Exception exception) {
        super(exception);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
