/*
 * Serves as both client and server error handler for the RPC sub-chain. Client errors answer with
 * the bare status code. Exceptions are logged, throttled per session token, and rendered as an
 * RpcError: the exception's own for RpcErrorException and a generic SERVER_ERROR for anything
 * else.
 */
package com.torronix.enterprise.app.rpc.server;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.enterprise.app.rpc.RpcSessionToken;
import com.torronix.enterprise.app.rpc.error.RpcError;
import com.torronix.enterprise.app.rpc.error.RpcErrorException;

import java.time.Clock;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.error.ClientErrorHandler;
import ratpack.error.ServerErrorHandler;
import ratpack.handling.Context;

@Singleton
public final class RpcErrorHandler implements ClientErrorHandler, ServerErrorHandler {
    private static final Logger LOG = LoggerFactory.getLogger(RpcErrorHandler.class);

    private static final String DEFAULT_KEY = "default";

    private final Clock clock;
    private final RpcServerConfig serverConfig;
    private final Cache<String, Instant> errorLogCache;

    @Inject
    public RpcErrorHandler(Clock clock, RpcServerConfig serverConfig) {
        this.clock = clock;
        // Entries expire after twice the log interval, 10 minutes by default, which keeps one
        // timestamp per recently failing token without growing for tokens that stop failing.
        this.errorLogCache = Caffeine.newBuilder()
            .expireAfterWrite(serverConfig.maxPerSessionErrorLogFrequency().toMillis() * 2, TimeUnit.MILLISECONDS)
            .build();
        this.serverConfig = serverConfig;
    }

    @Override
    public void error(Context context, int statusCode) throws Exception {
        context.getResponse().status(statusCode).send();
    }

    @Override
    public void error(Context context, Throwable throwable) throws Exception {
        // Invalid-session errors are never logged.
        if (!RpcErrorException.isInvalidSession(throwable)) {
            if (shouldLog(context)) {
                LOG.error("RPC endpoint error", throwable);
            }
        }

        if (throwable instanceof RpcErrorException) {
            context.render(((RpcErrorException) throwable).error);
        } else {
            context.render(RpcError.create(RpcError.ErrorType.SERVER_ERROR, "an internal server error occurred"));
        }
    }

    // Allows at most one error log per session token within the configured interval
    private boolean shouldLog(Context context) {
        // Requests without a session token all share the default key, so together they log at most
        // once per interval.
        String key = context.getRequest().maybeGet(RpcSessionToken.class).map(t -> t.token).orElse(DEFAULT_KEY);
        Instant now = clock.instant();
        Instant last = errorLogCache.getIfPresent(key);
        // Strictly after: with the 5-minute default, an error logged at t=0 suppresses one at t=3
        // min and at exactly t=5 min, and one at t=6 min logs and restarts the window.
        boolean should = last == null || now.isAfter(last.plus(serverConfig.maxPerSessionErrorLogFrequency()));
        if (should) {
            errorLogCache.put(key, now);
        }
        return should;
    }
}
