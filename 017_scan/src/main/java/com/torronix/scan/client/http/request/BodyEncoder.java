/*
 * Turns a byte array into a request body writer whose length is the array's length.
 */
package com.torronix.scan.client.http.request;

import java.io.IOException;
import java.io.OutputStream;

public final class BodyEncoder {

    public static RequestBody.Writer encode(byte[] bytes) {
        return new RequestBody.Writer() {
            @Override
            public int length() {
                return bytes.length;
            }

            @Override
            public void write(OutputStream out) throws IOException {
                // Writes the whole array on each call, so a retried request sends the same bytes
                // again; the array is kept, not copied.
                out.write(bytes);
            }
        };
    }

    private BodyEncoder() {
    }
}
