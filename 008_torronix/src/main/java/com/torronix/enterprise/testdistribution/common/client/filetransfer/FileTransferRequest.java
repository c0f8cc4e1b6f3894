package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.net.URI;
import java.nio.file.Path;
import java.util.Map;

/**
 * One file to transfer: where it lies, where it goes, the headers to send and the id that marks
 * the request in logs and in the X-Request-Id header.
 */
public final class FileTransferRequest {

    private final URI uri;
    private final Path path;
    private final Map<String, String> headers;
    private final String requestId;

    private FileTransferRequest(URI uri, Path path, Map<String, String> headers, String requestId) {
        this.uri = uri;
        this.path = path;
        this.headers = headers;
        this.requestId = requestId;
    }

    public static FileTransferRequest of(URI uri, Path path, Map<String, String> headers, String requestId) {
        return new FileTransferRequest(uri, path, Map.copyOf(headers), requestId);
    }

    public URI uri() {
        return uri;
    }

    public Path path() {
        return path;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public String requestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "FileTransferRequest{" + path + " -> " + uri + ", rid=" + requestId + "}";
    }
}
