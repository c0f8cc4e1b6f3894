/*
 * Wraps an open HttpURLConnection with its status and context: body picks the normal or error
 * stream by status and undoes gzip, bodyText and readJsonMap read from it, and toException turns
 * the answer into a failure. close disconnects, so callers read what they need before closing.
 */
package com.torronix.scan.client.http.result;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The answer of the server to one request.
 */
public final class HttpResponse implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();

    public final RequestContext context;
    public final int statusCode;
    private final HttpURLConnection connection;

    public HttpResponse(RequestContext context, int statusCode, HttpURLConnection connection) {
        this.context = context;
        this.statusCode = statusCode;
        this.connection = connection;
    }

    public String contentType() {
        String type = connection.getContentType();
        return type == null ? "" : type;
    }

    public boolean isSuccessful() {
        // Only 200 to 299 count: a 204 is successful, a 302 is not, so body reads a 302 from the
        // error stream.
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * The body, un-gzipped when the server compressed it. Error answers have their body here too.
     */
    public InputStream body() throws IOException {
        InputStream in = isSuccessful() ? connection.getInputStream() : connection.getErrorStream();
        // getErrorStream can return null when there is no body, so an empty stream is returned
        // instead and callers need no null check.
        if (in == null) {
            return new java.io.ByteArrayInputStream(new byte[0]);
        }
        // Content-Encoding is compared case-insensitively; any other encoding, or none, returns
        // the stream as is.
        return "gzip".equalsIgnoreCase(connection.getContentEncoding()) ? new GZIPInputStream(in) : in;
    }

    public String bodyText() throws IOException {
        try (InputStream in = body()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Always decoded as UTF-8, whatever charset the content type names.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The body as a JSON object of text values.
     */
    public Map<String, String> readJsonMap() throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        // JSON nulls become null entries rather than the text "null"; other values are converted
        // with asText, and field order is kept.
        JSON.readTree(bodyText()).fields().forEachRemaining(field -> map.put(field.getKey(), field.getValue().isNull() ? null : field.getValue().asText()));
        return map;
    }

    /**
     * The answer as the failure of a request whose answer the client cannot use.
     */
    public ResponseParseException toException() throws IOException {
        // Consumes and closes the body stream to use its text as the failure message.
        return new ResponseParseException(FailureDetail.fromResponse(statusCode, bodyText()));
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
