package com.torronix.scan.agent.transport.http.request;

/**
 * The body of a request: its content type, the encoding its content is already in, and the content.
 */
public final class BodyPart {

    final String contentType;
    final String contentEncoding;
    final CompressedBody content;

    public BodyPart(String contentType, String contentEncoding, CompressedBody content) {
        this.contentType = contentType;
        this.contentEncoding = contentEncoding;
        this.content = content;
    }
}
