/*
 * Guards the secure info routes with a basic-auth handler that is built once, in the constructor,
 * from the configured realm and credentials. When credentials are blank and local anonymous access
 * is off, no inner handler is built. In that case every request gets a 404, and isAllowed returns
 * false, so InternalInfoRouter never mounts the secure prefix at all. Otherwise each request is
 * passed to the built handler.
 */
package com.torronix.ratpack.internalinfo;

import com.google.common.base.Predicates;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.auth.basic.BasicAuthHandlers;
import com.torronix.ratpack.auth.basic.PasswordCredentials;
import com.torronix.ratpack.http.localhost.LocalHostGate;

import ratpack.handling.Context;
import ratpack.handling.Handler;

@Singleton
final class InfoAuthHandler implements Handler {

    private final Handler handler;

    @Inject
    InfoAuthHandler(
        AllowLocalAnonymousAccessToSensitiveInfoFeature allowLocalAnonymousAccessToSensitiveInfoFeature,
        BasicAuthHandlers authHandlerFactory,
        InternalInfoFeature internalInfoFeature) {

        PasswordCredentials secureCredentials = internalInfoFeature.conf().credentials;
        boolean allowAnonLocal = allowLocalAnonymousAccessToSensitiveInfoFeature.isEnabled();

        // Blank credentials with no anonymous path leave nothing that could let a request in, so
        // the guard is switched off instead of being built.
        if (secureCredentials.isBlank() && !allowAnonLocal) {
            this.handler = null;
        } else {
            this.handler = authHandlerFactory
                .anonymousHandler(
                    internalInfoFeature.conf().realm,
                    secureCredentials,
                    allowAnonLocal
                        ? ctx -> ctx.get(LocalHostGate.class).isLocal()
                        : Predicates.alwaysFalse()
                );
        }
    }

    @Override
    public void handle(Context ctx) throws Exception {
        if (handler == null) {
            ctx.notFound();
        } else {
            handler.handle(ctx);
        }
    }

    boolean isAllowed() {
        return handler != null;
    }
}
