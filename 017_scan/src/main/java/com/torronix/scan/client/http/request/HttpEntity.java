package com.torronix.scan.client.http.request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The content of a request, as the uploader writes it; it may be asked to write more than once
 * (retries).
 */
public interface HttpEntity extends RequestBody.Writer {

    int contentLength();

    void writeTo(OutputStream outputStream) throws IOException;

    @Override
    default int length() {
        return contentLength();
    }

    @Override
    default void write(OutputStream out) throws IOException {
        writeTo(out);
    }
}
