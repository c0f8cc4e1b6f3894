/*
 * Adapts an `EventStream` into the transport's upload payload. The content length is the stream's
 * size, and `writeTo` copies a newly opened input stream into the output and closes the input
 * afterwards.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.internal.BuildScanUtils;
import com.torronix.scan.plugin.internal.event.EventStream;
import com.torronix.scan.transport.http.UploadPayload;

import java.io.InputStream;
import java.io.OutputStream;

final class UploadBody implements UploadPayload {

    private EventStream data;

    UploadBody(EventStream backingFile) {
        this.data = backingFile;
    }

    @Override
    public int getContentLength() {
        return data.size();
    }

    @Override
    public void writeTo(OutputStream outputStream) {
        InputStream inputStream = data.openStream();
        try {
            BuildScanUtils.copy(inputStream, outputStream);
        } finally {
            try {
                // Errors from closing are ignored so they cannot hide an exception raised by the
                // copy.
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
    }

}
