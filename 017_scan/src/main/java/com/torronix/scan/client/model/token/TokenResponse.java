/*
 * Reads the token answer into either an Ack or a rejection message, or throws for any other
 * answer. The body is read as text once, before the branch, so every case has it.
 */
package com.torronix.scan.client.model.token;

import com.torronix.scan.client.http.result.FailureDetail;
import com.torronix.scan.client.http.result.HttpResponse;
import com.torronix.scan.client.http.result.ResponseParseException;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.JsonNode;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URL;

/**
 * The server's answer to a token request: the scan's id and link with where and how to upload
 * it, or why the server refuses the scan.
 */
public final class TokenResponse {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Ack ack;
    private final String rejection;

    private TokenResponse(Ack ack, String rejection) {
        this.ack = ack;
        this.rejection = rejection;
    }

    public static TokenResponse parse(HttpResponse response) throws IOException {
        String body = response.bodyText();
        if (response.isSuccessful()) {
            // Missing fields become empty text through path; a missing or empty uploadUrl makes
            // new URL throw MalformedURLException, which parse passes on as an IOException.
            JsonNode json = JSON.readTree(body);
            return new TokenResponse(new Ack(
                json.path("id").asText(),
                json.path("url").asText(),
                new URL(json.path("uploadUrl").asText()),
                json.path("uploadToken").asText(),
                json.hasNonNull("message") ? json.get("message").asText() : null
            ), null);
        }
        // A failing status counts as a refusal only when the content type contains "rejection"; a
        // missing content type is empty text here and so never matches.
        if (response.contentType().contains("rejection")) {
            // A missing message gives empty text, not null, so isRejected is still true.
            return new TokenResponse(null, JSON.readTree(body).path("message").asText());
        }
        // Any other failing status becomes a ResponseParseException carrying the status code and
        // the body text.
        throw new ResponseParseException(FailureDetail.fromResponse(response.statusCode, body));
    }

    public boolean isRejected() {
        return rejection != null;
    }

    public Ack getAck() {
        // Null when the answer was a rejection.
        return ack;
    }

    public String getRejection() {
        return rejection;
    }

    public static final class Ack {
        public final String id;
        public final String url;
        public final URL uploadUrl;
        public final String uploadToken;
        public final String message;

        Ack(String id, String url, URL uploadUrl, String uploadToken, String message) {
            this.id = id;
            this.url = url;
            this.uploadUrl = uploadUrl;
            this.uploadToken = uploadToken;
            this.message = message;
        }
    }
}
