package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.enterprise.java.collection.PrefixMatch;

import java.util.stream.Stream;

/**
 * A transfer that failed: with the server's status code and response headers when it answered.
 */
public class FileTransferException extends RuntimeException {

    private final Integer statusCode;
    private final Headers headers;
    private final FileTransferRequest request;

    public FileTransferException(String message, int statusCode, Headers headers, FileTransferRequest request) {
        super(message);
        this.statusCode = statusCode;
        this.headers = headers;
        this.request = request;
    }

    public FileTransferException(String message, Throwable cause, FileTransferRequest request) {
        super(message, cause);
        this.statusCode = null;
        this.headers = null;
        this.request = request;
    }

    /**
     * Null when no response came.
     */
    public Integer statusCode() {
        return statusCode;
    }

    /**
     * Null when no response came.
     */
    public Headers headers() {
        return headers;
    }

    /**
     * Whether the server refused the transfer itself (a client error), so trying again gives the
     * same answer.
     */
    public boolean isFinal() {
        return statusCode != null && statusCode >= 400 && statusCode <= 499;
    }

    public FileTransferRequest getRequest() {
        return request;
    }

    public interface Headers {

        String getHeader(String headerName);

        Stream<PrefixMatch<String, String>> headerEntries();
    }
}
