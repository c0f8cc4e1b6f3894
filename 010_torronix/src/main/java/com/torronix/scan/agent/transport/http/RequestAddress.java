/*
 * Wraps the resolved URI of one request. The package-private constructor leaves creation to
 * classes in this package, such as ServerAddress.
 */
package com.torronix.scan.agent.transport.http;

import java.net.URI;

/**
 * The full address of one request.
 */
public final class RequestAddress {

    private final URI uri;

    RequestAddress(URI uri) {
        this.uri = uri;
    }

    public URI uri() {
        return uri;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
