/*
 * Rejects a request whose URI or query string cannot be parsed with a 400 response and logs the
 * raw URI at debug level. Every other request passes to the next handler.
 */
package com.torronix.ratpack.http;

import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.handling.Context;
import ratpack.handling.Handler;

@Singleton
public final class UriValidationHandler implements Handler {

    private static final Logger LOG = LoggerFactory.getLogger(UriValidationHandler.class);

    @Override
    public void handle(Context ctx) {
        try {
            ctx.getRequest().getQueryParams(); // fails on a malformed query string
            ctx.getRequest().getUri(); // fails on a malformed URI
        } catch (Exception exception) {
            LOG.debug("Invalid request URI: {}", ctx.getRequest().getRawUri());
            ctx.clientError(400);
            // The return keeps ctx.next() from running after the error response.
            return;
        }
        ctx.next();
    }

}
