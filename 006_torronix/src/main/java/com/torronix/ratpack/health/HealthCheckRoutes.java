/*
 * Mounts two GET routes with an optional name segment: healthy/ for a boolean status and health/
 * for detailed results.
 */
package com.torronix.ratpack.health;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.internalinfo.ChainAction;

import ratpack.handling.Chain;

@Singleton
final class HealthCheckRoutes implements ChainAction {

    private final HealthCheckStatusHandler statusHandler;
    private final HealthCheckDetailHandler detailHandler;

    @Inject
    HealthCheckRoutes(HealthCheckStatusHandler statusHandler, HealthCheckDetailHandler detailHandler) {
        this.statusHandler = statusHandler;
        this.detailHandler = detailHandler;
    }

    public void configureRoutes(Chain chain) throws Exception {
        chain.get("healthy/:name?", statusHandler)
            .get("health/:name?", detailHandler);
    }

    @Override
    public void execute(Object chain) throws Exception {
        // The argument must be a Ratpack Chain; any other type fails with a ClassCastException.
        configureRoutes((Chain) chain);
    }

}
