/*
 * Bundles what HttpClient needs to send one request. accessKey and timeoutMillis read through to
 * the settings, and that one timeout applies to both the connect and the read.
 */
package com.torronix.scan.agent.transport.http.request;

import com.torronix.scan.agent.transport.http.RequestAddress;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Optional;

/**
 * One request: where it goes, its method and JSON body, and how its response is read.
 */
public final class HttpRequest<T> {

    public enum Method {
        GET, POST
    }

    /**
     * HttpClient calls this with the connection after any body is written; it reads the response,
     * and an IOException it throws turns the request into a failed result.
     */
    public interface ResponseHandler<T> {
        T handle(HttpURLConnection response) throws IOException;
    }

    public final RequestSettings settings;
    public final RequestAddress address;
    public final Method method;
    public final Optional<String> jsonBody;
    public final ResponseHandler<T> handler;

    public HttpRequest(RequestSettings settings, RequestAddress address, Method method, Optional<String> jsonBody, ResponseHandler<T> handler) {
        this.settings = settings;
        this.address = address;
        this.method = method;
        this.jsonBody = jsonBody;
        this.handler = handler;
    }

    public String accessKey() {
        return settings.accessKey;
    }

    public int timeoutMillis() {
        return settings.timeoutMillis;
    }
}
