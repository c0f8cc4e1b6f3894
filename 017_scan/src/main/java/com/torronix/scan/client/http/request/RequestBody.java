package com.torronix.scan.client.http.request;

import java.io.IOException;
import java.io.OutputStream;

public final class RequestBody {

    public final String contentType;
    public final Writer writer;

    public RequestBody(String contentType, Writer writer) {
        this.contentType = contentType;
        this.writer = writer;
    }

    /**
     * Writes the body; it may be asked to write more than once (retries).
     */
    public interface Writer {
        int length();

        void write(OutputStream out) throws IOException;
    }
}
