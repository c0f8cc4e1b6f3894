package com.torronix.ratpack.bootstrap;

import com.torronix.ratpack.asset.AssetHandler;
import com.torronix.ratpack.csrf.CsrfFilter;
import com.torronix.ratpack.http.SecureHeaders;
import com.torronix.ratpack.http.SecurityHeadersHandler;
import com.torronix.ratpack.http.UriValidationHandler;
import com.torronix.ratpack.internalinfo.InternalInfoRouter;
import com.torronix.ratpack.notfound.NotFoundAction;
import com.torronix.ratpack.syntherror.SyntheticErrorFeature;

import ratpack.handling.Chain;

public final class DefaultHandlers {

    public static void installHandlers(Chain chain) throws Exception {
        // Order matters: URI validation, the header handlers, CSRF and synthetic errors run first,
        // in this order, and NotFoundAction comes last as the fallback after assets and internal
        // info.
        chain
                .all(UriValidationHandler.class)
                .all(SecureHeaders.class)
                .all(SecurityHeadersHandler.class)
                .all(CsrfFilter.class)
                .all(chain.getRegistry().get(SyntheticErrorFeature.class).handler())
                .insert(AssetHandler.class)
                .insert(InternalInfoRouter.class)
                .insert(NotFoundAction.class);
    }

    private DefaultHandlers() {
    }

}
