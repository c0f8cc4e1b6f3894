package com.torronix.enterprise.testdistribution.common.client.websocket.api;

/**
 * The server answered the upgrade request with another status than 101.
 */
public final class HandshakeRejectedEvent {

    private final int statusCode;
    private final String mimeType;
    private final String charset;
    private final byte[] body;

    private HandshakeRejectedEvent(int statusCode, String mimeType, String charset, byte[] body) {
        this.statusCode = statusCode;
        this.mimeType = mimeType;
        this.charset = charset;
        this.body = body;
    }

    public static HandshakeRejectedEvent create(int statusCode, String mimeType, String charset, byte[] body) {
        return new HandshakeRejectedEvent(statusCode, mimeType, charset, body);
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Null when the response named none.
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Null when the response named none.
     */
    public String getCharset() {
        return charset;
    }

    public byte[] getBody() {
        return body;
    }
}
