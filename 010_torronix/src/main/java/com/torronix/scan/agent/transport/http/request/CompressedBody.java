/*
 * Sends bytes that are already encoded: length reports their count for the request, and write
 * copies them unchanged. The array passed to of is kept, not copied, so later changes to it reach
 * the body.
 */
package com.torronix.scan.agent.transport.http.request;

import com.torronix.scan.client.http.request.RequestBody;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Content that is already compressed, sent as it is.
 */
public final class CompressedBody implements RequestBody.Writer {

    private final byte[] bytes;

    private CompressedBody(byte[] bytes) {
        this.bytes = bytes;
    }

    public static CompressedBody of(byte[] bytes) {
        return new CompressedBody(bytes);
    }

    @Override
    public int length() {
        return bytes.length;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        out.write(bytes);
    }
}
