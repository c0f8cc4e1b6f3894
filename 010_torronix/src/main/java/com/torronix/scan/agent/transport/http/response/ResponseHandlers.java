package com.torronix.scan.agent.transport.http.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public final class ResponseHandlers {

    private ResponseHandlers() {
    }

    public static Integer statusCode(HttpURLConnection response) throws IOException {
        int status = response.getResponseCode();
        body(response);
        return status;
    }

    /**
     * The body of a 2xx response; any other status is an error.
     */
    public static String successBody(HttpURLConnection response) throws IOException {
        int status = response.getResponseCode();
        String body = body(response);
        if (status < 200 || status > 299) {
            throw new IOException("Received HTTP response " + status + " from " + response.getURL());
        }
        return body;
    }

    private static String body(HttpURLConnection response) throws IOException {
        InputStream in = response.getResponseCode() >= 400 ? response.getErrorStream() : response.getInputStream();
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
