package com.torronix.ratpack.http.localhost;

import ratpack.handling.Context;

/**
 * Tells whether the current request comes from the local host.
 * <p>
 * The value is provided per request through Guice. If it is <code>true</code>, the request came from a local
 * address and carried the expected token, if one is required.
 * <p>
 * When this is used in Handlers, it is treated as authentication. If it is <code>true</code>, the user can continue. If
 * it is <code>false</code>, we return a 404.
 */
public final class LocalHostGate {
    /**
     * These are the only two instances, since the constructor is private.
     */
    public static final LocalHostGate LOCAL = new LocalHostGate(true);
    public static final LocalHostGate REMOTE = new LocalHostGate(false);
    private final boolean local;

    private LocalHostGate(boolean local) {
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }

    public void runIfLocal(Context ctx, Runnable runnable) {
        if (local) {
            runnable.run();
        } else {
            // The runnable never runs for a remote request. The caller only sees a 404.
            ctx.notFound();
        }
    }
}
