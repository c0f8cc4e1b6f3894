package com.torronix.scan.agent.transport.http;

import com.torronix.scan.agent.transport.http.request.RequestSettings;

/**
 * A server the agent sends API requests to: its base address and the settings of each request.
 */
public final class ConnectionSpec {

    public final ServerAddress baseUrl;
    public final RequestSettings requestSettings;

    public ConnectionSpec(ServerAddress baseUrl, RequestSettings requestSettings) {
        this.baseUrl = baseUrl;
        this.requestSettings = requestSettings;
    }
}
