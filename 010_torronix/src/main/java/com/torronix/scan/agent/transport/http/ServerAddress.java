package com.torronix.scan.agent.transport.http;

import java.net.URI;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A server's base address; requests resolve below it. Unspecified when no server is configured.
 */
public final class ServerAddress {

    private static final ServerAddress UNSPECIFIED = new ServerAddress(null);

    private final URI baseUri;

    private ServerAddress(URI baseUri) {
        this.baseUri = baseUri;
    }

    public static ServerAddress of(String address) {
        if (address == null) {
            return UNSPECIFIED;
        }
        return new ServerAddress(URI.create(address.endsWith("/") ? address : address + "/"));
    }

    public boolean isUnspecified() {
        return baseUri == null;
    }

    public RequestAddress resolve(String path) {
        return new RequestAddress(baseUri.resolve(path));
    }

    /**
     * The address below this base at the given path segments; empty segments are skipped.
     */
    public RequestAddress withPathSegments(String... segments) {
        return resolve(Arrays.stream(segments).filter(segment -> !segment.isEmpty()).collect(Collectors.joining("/")));
    }
}
