package com.torronix.scan.agent.common.connection;

import com.torronix.scan.agent.http.ServerUri;

import java.net.URI;

/**
 * A cache endpoint: its server and its full address.
 */
public final class CacheFactory {

    public final ServerAddress server;
    public final URI uri;

    CacheFactory(ServerAddress server, URI uri) {
        this.server = server;
        this.uri = uri;
    }

    public ServerUri toServerUri() {
        return new ServerUri(server.getBaseUri(), uri);
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
