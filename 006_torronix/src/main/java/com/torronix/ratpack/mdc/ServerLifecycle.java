/*
 * Ties the running server to ServerStopper: on start it registers the server's stop method, and on
 * stop it closes the handle that registration returned.
 */
package com.torronix.ratpack.mdc;

import com.torronix.process.shutdown.ServerStopper;
import com.torronix.nullability.Nullable;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

import ratpack.server.RatpackServer;
import ratpack.service.Service;
import ratpack.service.StartEvent;
import ratpack.service.StopEvent;

@Singleton
final class ServerLifecycle implements Service {

    private final RatpackServer server;

    private @Nullable AutoCloseable closeable;

    @Inject
    ServerLifecycle(RatpackServer server) {
        this.server = server;
    }

    @Override
    public void onStart(StartEvent event) throws Exception {
        closeable = ServerStopper.register(server::stop);
    }

    @Override
    public void onStop(StopEvent event) throws Exception {
        // Requires onStart to have run first; otherwise closeable is null and this throws
        // NullPointerException.
        Objects.requireNonNull(closeable).close();
    }

}
