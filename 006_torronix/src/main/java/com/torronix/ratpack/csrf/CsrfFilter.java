package com.torronix.ratpack.csrf;

import com.google.inject.Singleton;

import javax.inject.Inject;

import ratpack.handling.Context;
import ratpack.handling.Handler;
import ratpack.session.Session;

/**
 * <p>A CSRF filter that attaches a {@link CsrfSession} built from the session data to each request.
 *
 */
@Singleton
public final class CsrfFilter implements Handler {

    /**
     * Creates fresh CSRF state for every request.
     */
    private final CsrfStateFactory generator;

    @Inject
    CsrfFilter(CsrfStateFactory generator) {
        this.generator = generator;
    }

    @Override
    public void handle(Context ctx) {
        // next() runs only after session data loads, so downstream handlers always find a
        // CsrfSession.
        ctx.get(Session.class).getData().then(sessionData -> {
            ctx.getExecution().add(CsrfSession.class, generator.create(sessionData));
            ctx.next();
        });
    }

}
