package com.torronix.scan.agent.transport.http.request;

import com.torronix.scan.agent.transport.http.connection.ConnectionSpec;

/**
 * The settings of one request, from the connection it goes over.
 */
public final class RequestSettings {

    final String accessKey;
    final int timeoutMillis;
    final boolean allowUntrusted;

    private RequestSettings(String accessKey, int timeoutMillis, boolean allowUntrusted) {
        this.accessKey = accessKey;
        this.timeoutMillis = timeoutMillis;
        this.allowUntrusted = allowUntrusted;
    }

    public static RequestSettings from(ConnectionSpec spec) {
        return new RequestSettings(spec.accessKey, spec.timeoutMillis, false);
    }

    /**
     * Settings without an access key (the request sends its own), accepting an untrusted
     * certificate when asked.
     */
    public static RequestSettings of(int timeoutMillis, boolean allowUntrusted) {
        return new RequestSettings(null, timeoutMillis, allowUntrusted);
    }
}
