package com.torronix.scan.agent.transport.http.response;

/**
 * The value a response handler read, or the error that kept the request from being answered.
 */
public final class HttpResult<T> {

    private final T value;
    private final Exception error;

    private HttpResult(T value, Exception error) {
        this.value = value;
        this.error = error;
    }

    public static <T> HttpResult<T> success(T value) {
        return new HttpResult<>(value, null);
    }

    public static <T> HttpResult<T> failure(Exception error) {
        return new HttpResult<>(null, error);
    }

    public boolean isFailure() {
        return error != null;
    }

    public T getValue() {
        return value;
    }

    public Exception getError() {
        return error;
    }

    @Override
    public String toString() {
        return isFailure() ? "failure: " + error : "success: " + value;
    }
}
