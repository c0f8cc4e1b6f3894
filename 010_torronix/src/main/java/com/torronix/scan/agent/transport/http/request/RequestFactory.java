package com.torronix.scan.agent.transport.http.request;

import com.torronix.scan.client.http.request.RetryPolicy;

import java.time.Duration;
import java.util.function.Consumer;

/**
 * Makes the settings of each request to one server: the connection's timeout, certificate check
 * and access key, and the headers the caller adds.
 */
public final class RequestFactory {

    private final RequestSettings settings;
    private final Consumer<RequestHeaders> headers;

    private RequestFactory(RequestSettings settings, Consumer<RequestHeaders> headers) {
        this.settings = settings;
        this.headers = headers;
    }

    public static RequestFactory create(RequestSettings settings, Consumer<RequestHeaders> headers) {
        return new RequestFactory(settings, headers);
    }

    RetryPolicy.Builder policy() {
        RetryPolicy.Builder policy = RetryPolicy.builder().timeout(Duration.ofMillis(settings.timeoutMillis)).sslRequired(!settings.allowUntrusted);
        if (settings.accessKey != null) {
            policy.header("Authorization", "Bearer " + settings.accessKey);
        }
        headers.accept(policy::header);
        return policy;
    }

    public interface RequestHeaders {
        void add(String name, String value);
    }
}
