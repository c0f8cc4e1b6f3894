/*
 * Records why a request failed, either from an exception or from a status and body; only an
 * exception that is an IOException is marked retryable.
 */
package com.torronix.scan.client.http.result;

import java.io.IOException;

/**
 * Why a request failed; network errors may be retried, answers of the server are not.
 */
public final class FailureDetail {

    public final boolean retryable;
    public final Exception cause;
    public final Integer statusCode;
    public final String message;

    private FailureDetail(boolean retryable, Exception cause, Integer statusCode, String message) {
        this.retryable = retryable;
        this.cause = cause;
        this.statusCode = statusCode;
        this.message = message;
    }

    public static FailureDetail fromException(Exception e) {
        // A null exception message becomes the text "null".
        return new FailureDetail(e instanceof IOException, e, null, String.valueOf(e.getMessage()));
    }

    public static FailureDetail fromResponse(int statusCode, String message) {
        return new FailureDetail(false, null, statusCode, message);
    }

    @Override
    public String toString() {
        // Without a status this is the cause's text; with one it reads, for example, "HTTP 503: "
        // followed by the message.
        return statusCode == null ? String.valueOf(cause) : "HTTP " + statusCode + ": " + message;
    }
}
