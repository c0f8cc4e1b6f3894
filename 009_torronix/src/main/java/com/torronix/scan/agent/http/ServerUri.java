package com.torronix.scan.agent.http;

import java.net.URI;

/**
 * An endpoint on a server: the server's own address (whose host and port get the credentials) and
 * the full address of the endpoint.
 */
public final class ServerUri {

    public final URI address;
    public final URI uri;

    public ServerUri(URI address, URI uri) {
        this.address = address;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
