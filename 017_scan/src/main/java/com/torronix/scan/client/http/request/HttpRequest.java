/*
 * Bundles what one request needs: its sending settings, address, method, an optional body, and the
 * parser that turns the server's answer into the result type T.
 */
package com.torronix.scan.client.http.request;

import com.torronix.scan.client.http.result.HttpResponse;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;

public final class HttpRequest<T> {

    public enum Method {
        GET, POST, PUT
    }

    /**
     * Called with the answer to build the result; it may throw IOException when the body cannot be
     * read.
     */
    public interface Parser<T> {
        T read(HttpResponse response) throws IOException;
    }

    public final RetryPolicy settings;
    public final URL url;
    public final Method method;
    public final Optional<RequestBody> body;
    public final Parser<T> parser;

    public HttpRequest(RetryPolicy settings, URL url, Method method, Optional<RequestBody> body, Parser<T> parser) {
        this.settings = settings;
        this.url = url;
        this.method = method;
        this.body = body;
        this.parser = parser;
    }
}
