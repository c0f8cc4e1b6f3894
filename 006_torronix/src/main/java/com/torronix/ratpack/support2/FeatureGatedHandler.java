/*
 * Passes each request to a wrapped handler while a feature is enabled. Otherwise it hands the
 * request on to the next handler unchanged.
 */
package com.torronix.ratpack.support2;

import com.torronix.ratpack.feature.Feature;

import ratpack.handling.Context;
import ratpack.handling.Handler;

/**
 * Base class for handling feature gated behavior.
 */
public abstract class FeatureGatedHandler implements Handler {

    private final Feature feature;
    private final Handler handler;

    protected FeatureGatedHandler(Feature feature, Handler handler) {
        this.feature = feature;
        this.handler = handler;
    }

    @Override
    public void handle(Context ctx) throws Exception {
        // The flag is read on each request, not at construction. When it is off, ctx.next() skips
        // the wrapped handler entirely.
        if (feature.isEnabled()) {
            handler.handle(ctx);
        } else {
            ctx.next();
        }
    }

    public boolean isEnabled() {
        return feature.isEnabled();
    }
}
