/*
 * Holds the status, media type, charset name and raw body of a refused upgrade response, and turns
 * the body into text on demand.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The server's answer to an upgrade request it refused.
 */
public final class ClientConnection {

    private final int statusCode;
    private final String mimeType;
    private final String charset;
    private final byte[] body;

    public ClientConnection(int statusCode, String mimeType, String charset, byte[] body) {
        this.statusCode = statusCode;
        this.mimeType = mimeType;
        this.charset = charset;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getBodyText() {
        // Decodes again on every call. A null charset falls back to UTF-8, while an unknown
        // charset name makes Charset.forName throw.
        return new String(body, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset));
    }

    @Override
    public String toString() {
        // An empty body gives just the status, for example "HTTP 403". Otherwise the decoded text
        // follows after a colon.
        return "HTTP " + statusCode + (body.length == 0 ? "" : ": " + getBodyText());
    }
}
