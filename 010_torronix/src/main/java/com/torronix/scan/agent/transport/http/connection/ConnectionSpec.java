package com.torronix.scan.agent.transport.http.connection;

/**
 * How the agent connects to a server: the access key it sends, if any, and the timeout of each
 * connect and read.
 */
public final class ConnectionSpec {

    public final String accessKey;
    public final int timeoutMillis;

    public ConnectionSpec(String accessKey, int timeoutMillis) {
        this.accessKey = accessKey;
        this.timeoutMillis = timeoutMillis;
    }
}
