package com.torronix.enterprise.testacceleration.client.connector;

import java.io.Serializable;
import java.net.URI;

/**
 * Where the test distribution broker is reached: the server (null: test distribution has no
 * server), whether an untrusted certificate is accepted, and the access key (null: none).
 */
public final class DistributionServerOptions implements Serializable {

    private final URI server;
    private final boolean allowUntrusted;
    private final String accessKey;

    private DistributionServerOptions(URI server, boolean allowUntrusted, String accessKey) {
        this.server = server;
        this.allowUntrusted = allowUntrusted;
        this.accessKey = accessKey;
    }

    public static DistributionServerOptions of(URI server, boolean allowUntrusted, String accessKey) {
        return new DistributionServerOptions(server, allowUntrusted, accessKey);
    }

    public URI server() {
        return server;
    }

    public boolean allowUntrusted() {
        return allowUntrusted;
    }

    public String accessKey() {
        return accessKey;
    }
}
