package com.torronix.scan.agent.common.connection;

import com.torronix.enterprise.agent.buildcache.address.CacheAddressFallback;
import com.torronix.scan.agent.http.ServerUri;

import java.net.URI;

/**
 * A cache endpoint: its server and its full address.
 */
public final class CacheFactory {

    public final ServerAddress server;
    public final URI uri;
    /** What can replace this endpoint when it fails (an Edge's provider), or null. */
    public final CacheAddressFallback fallback;

    CacheFactory(ServerAddress server, URI uri, CacheAddressFallback fallback) {
        this.server = server;
        this.uri = uri;
        this.fallback = fallback;
    }

    public ServerUri toServerUri() {
        return new ServerUri(server.getBaseUri(), uri);
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
