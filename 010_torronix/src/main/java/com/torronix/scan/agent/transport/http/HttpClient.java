/*
 * Sends one request over HttpURLConnection, taking the method, timeouts, bearer authorization and
 * an optional JSON body from the request. It hands the open connection to the request's handler
 * and wraps the handler's value, or any IO or runtime error, in an HttpResult.
 */
package com.torronix.scan.agent.transport.http;

import com.torronix.scan.agent.transport.http.request.HttpRequest;
import com.torronix.scan.agent.transport.http.response.HttpResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Sends requests over the JDK's HTTP connection; a request that gets no answer, or whose answer
 * the handler rejects, gives a failed result.
 */
public final class HttpClient {

    public <T> HttpResult<T> execute(HttpRequest<T> request) {
        HttpURLConnection connection = null;
        try {
            // A URI whose scheme does not give an HttpURLConnection makes this cast throw, and the
            // catch turns that into a failed result.
            connection = (HttpURLConnection) request.address.uri().toURL().openConnection();
            connection.setRequestMethod(request.method.name());
            connection.setConnectTimeout(request.timeoutMillis());
            connection.setReadTimeout(request.timeoutMillis());
            if (request.accessKey() != null) {
                connection.setRequestProperty("Authorization", "Bearer " + request.accessKey());
            }
            if (request.jsonBody.isPresent()) {
                byte[] body = request.jsonBody.get().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Fixed-length mode takes the UTF-8 byte count, not the character count, and must
                // be set before the output stream is opened.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            return HttpResult.success(request.handler.handle(connection));
        } catch (IOException | RuntimeException e) {
            return HttpResult.failure(e);
        } finally {
            // The connection is disconnected after the handler returns, so the handler must read
            // everything it needs inside handle.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
