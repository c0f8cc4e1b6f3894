package com.torronix.scan.client.http.result;

/**
 * The server answered with something the client cannot read, such as an error status.
 */
public final class ResponseParseException extends RuntimeException {

    private final FailureDetail detail;

    public ResponseParseException(FailureDetail detail) {
        super(detail.toString());
        this.detail = detail;
    }

    public FailureDetail getDetail() {
        return detail;
    }
}
