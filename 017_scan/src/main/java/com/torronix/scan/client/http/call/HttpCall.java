package com.torronix.scan.client.http.call;

import com.torronix.scan.client.http.request.HttpRequest;
import com.torronix.scan.client.http.result.RequestResult;
import com.torronix.scan.http.HttpExecutor;

/**
 * One request, ready to be sent; execute sends it (with its retries and redirects).
 */
public final class HttpCall<T> {

    private final HttpRequest<T> request;

    public HttpCall(HttpRequest<T> request) {
        this.request = request;
    }

    public RequestResult<T> execute() {
        return new HttpExecutor().execute(request);
    }
}
