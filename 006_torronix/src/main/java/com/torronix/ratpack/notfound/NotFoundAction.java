/*
 * Chain action that registers a GET route at "not-found"; execute delegates to configureRoutes, so
 * either one adds the route.
 */
package com.torronix.ratpack.notfound;

import ratpack.func.Action;
import ratpack.handling.Chain;
import ratpack.handling.Context;

public final class NotFoundAction implements Action<Chain> {
    public void configureRoutes(Chain chain) {
        // registers a route that always responds with 404
        chain.get("not-found", Context::notFound);
    }

    @Override
    public void execute(Chain chain) throws Exception {
        configureRoutes(chain);
    }
}
