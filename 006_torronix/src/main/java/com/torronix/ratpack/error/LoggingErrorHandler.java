/*
 * Default error handler. Client errors are logged at warn with the status and request path and
 * answered with that status and an empty body; uncaught server errors are logged at error with the
 * exception and answered with 500.
 */
package com.torronix.ratpack.error;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.handling.Context;
import ratpack.http.Status;

@Singleton
final class LoggingErrorHandler implements ErrorHandler {
    private static final Logger log = LoggerFactory.getLogger(LoggingErrorHandler.class);

    @Override
    public void error(Context ctx, int statusCode) throws Exception {
        log.warn("A client error {} occurred while accessing {}.", statusCode, ctx.getRequest().getPath());
        ctx.getResponse().status(statusCode).send();
    }

    @Override
    public void error(Context ctx, Throwable throwable) throws Exception {
        log.error("Uncaught server error", throwable);
        ctx.getResponse().status(Status.INTERNAL_SERVER_ERROR).send();
    }
}
