package com.torronix.enterprise.kubernetes.client.operations;

import io.fabric8.kubernetes.client.LocalPortForward;

import java.io.IOException;
import java.net.URI;

/**
 * An open port forward; closing it ends the forward.
 */
public final class PortForward implements AutoCloseable {
    private final LocalPortForward forward;

    PortForward(LocalPortForward forward) {
        this.forward = forward;
    }

    /**
     * The HTTP address of the local end of the forward.
     */
    public URI localAddress() {
        return URI.create("http://" + forward.getLocalAddress().getHostAddress() + ":" + forward.getLocalPort());
    }

    @Override
    public void close() throws IOException {
        forward.close();
    }
}
