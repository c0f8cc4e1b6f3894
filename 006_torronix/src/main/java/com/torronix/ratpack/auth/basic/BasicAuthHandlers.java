package com.torronix.ratpack.auth.basic;

import com.google.common.base.Predicate;
import com.torronix.ratpack.http.BasicAuth;

import javax.inject.Singleton;

import ratpack.handling.Context;
import ratpack.handling.Handler;

/**
 * Creates handlers that let a request through only with the expected basic auth credentials.
 */
@Singleton
public final class BasicAuthHandlers {

    /**
     * Requests for which anonymousAllowed holds pass without credentials. Others need a basic auth
     * header matching the credentials (never blank ones), or get a 401 challenge for the realm.
     */
    public Handler anonymousHandler(String realm, PasswordCredentials credentials, Predicate<? super Context> anonymousAllowed) {
        return ctx -> {
            if (anonymousAllowed.apply(ctx)) {
                ctx.next();
                return;
            }
            BasicAuth.AuthResult result = BasicAuth.fromRequest(ctx);
            if (!credentials.isBlank()
                && result instanceof BasicAuth.AuthResult.Authenticated
                && credentials.matches(((BasicAuth.AuthResult.Authenticated) result).credentials)) {
                ctx.next();
            } else {
                BasicAuth.sendChallenge(ctx, realm);
            }
        };
    }
}
