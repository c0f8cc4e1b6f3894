/*
 * Holds either a value or a failure, never both: success has no failure and failure has no value.
 * url comes from the context, and is null for a failure without context.
 */
package com.torronix.scan.client.http.result;

import java.net.URL;

/**
 * The parsed answer of a request, or why there is none.
 */
public final class RequestResult<T> {

    public final URL url;
    private final T value;
    private final RequestFailure failure;

    private RequestResult(URL url, T value, RequestFailure failure) {
        this.url = url;
        this.value = value;
        this.failure = failure;
    }

    public static <T> RequestResult<T> success(RequestContext context, T value) {
        return new RequestResult<>(context.url, value, null);
    }

    public static <T> RequestResult<T> failure(RequestFailure failure) {
        return new RequestResult<>(failure.context == null ? null : failure.context.url, null, failure);
    }

    public boolean isFailure() {
        return failure != null;
    }

    public RequestFailure getFailure() {
        // Asking a success for its failure is a programming error, hence the unchecked exception.
        if (failure == null) {
            throw new IllegalStateException("not a failure");
        }
        return failure;
    }

    public T getValue() {
        // Callers check isFailure first; a success may still carry a null value if the parser
        // returned one.
        if (failure != null) {
            throw new IllegalStateException("failed: " + failure);
        }
        return value;
    }
}
