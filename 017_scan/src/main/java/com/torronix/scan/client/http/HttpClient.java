package com.torronix.scan.client.http;

import com.torronix.scan.client.http.call.HttpCall;
import com.torronix.scan.client.http.request.HttpRequest;

/**
 * Makes calls: each one sends its request when it is executed.
 */
public final class HttpClient {

    public <T> HttpCall<T> newCall(HttpRequest<T> request) {
        return new HttpCall<>(request);
    }
}
