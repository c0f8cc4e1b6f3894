package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.enterprise.java.collection.PrefixMatch;

import java.util.stream.Stream;

/**
 * A transfer that failed: with the server's status code and response headers when it answered.
 */
public class FileTransferException extends RuntimeException {

    private final int statusCode;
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
        this.statusCode = -1;
        this.headers = null;
        this.request = request;
    }

    /**
     * -1 when no response came.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Null when no response came.
     */
    public Headers getHeaders() {
        return headers;
    }

    public FileTransferRequest getRequest() {
        return request;
    }

    public interface Headers {

        String getHeader(String headerName);

        Stream<PrefixMatch<String, String>> headerEntries();
    }
}
