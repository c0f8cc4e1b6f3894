package com.torronix.scan.agent.transport.http.request;

import com.torronix.scan.agent.transport.http.connection.ConnectionSpec;

/**
 * The settings of one request, from the connection it goes over.
 */
public final class RequestSettings {

    final String accessKey;
    final int timeoutMillis;

    private RequestSettings(String accessKey, int timeoutMillis) {
        this.accessKey = accessKey;
        this.timeoutMillis = timeoutMillis;
    }

    public static RequestSettings from(ConnectionSpec spec) {
        return new RequestSettings(spec.accessKey, spec.timeoutMillis);
    }
}
