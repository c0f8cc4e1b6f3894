package com.torronix.scan.agent.common.connection;

import com.torronix.scan.agent.http.Headers;

/**
 * What every request to a server carries: the headers the user specified.
 */
public final class RequestSettings {

    public final Headers headers;

    public RequestSettings(Headers headers) {
        this.headers = headers;
    }
}
