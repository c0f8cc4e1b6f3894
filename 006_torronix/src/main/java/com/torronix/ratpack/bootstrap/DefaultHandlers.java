/*
 * Installs the standard request handling into a Ratpack chain: four filters that every request
 * passes first, then routes contributed by modules as ChainActions, then asset, internal info and
 * not-found handling.
 */
package com.torronix.ratpack.bootstrap;

import com.google.common.reflect.TypeToken;
import com.torronix.ratpack.asset.AssetHandler;
import com.torronix.ratpack.csrf.CsrfFilter;
import com.torronix.ratpack.http.SecurityHeadersHandler;
import com.torronix.ratpack.http.UriValidationHandler;
import com.torronix.ratpack.internalinfo.ChainAction;
import com.torronix.ratpack.internalinfo.InternalInfoRouter;
import com.torronix.ratpack.notfound.NotFoundAction;
import com.torronix.ratpack.syntherror.SyntheticErrorFeature;

import java.util.Set;

import ratpack.handling.Chain;

public final class DefaultHandlers {

    public static void installHandlers(Chain chain) throws Exception {
        // The filters run in this order, with URI validation ahead of the security headers, the
        // CSRF check and the synthetic error handler.
        chain
                .all(UriValidationHandler.class)
                .all(SecurityHeadersHandler.class)
                .all(CsrfFilter.class)
                .all(chain.getRegistry().get(SyntheticErrorFeature.class).handler());
        // The routes that modules add as ChainActions, such as the health routes.
        for (ChainAction action : chain.getRegistry().maybeGet(new TypeToken<Set<ChainAction>>() {}).orElse(Set.of())) {
            // If no set of ChainActions is registered, none run; the order they run in is the
            // set's iteration order.
            action.execute(chain);
        }
        chain
                .insert(AssetHandler.class)
                .insert(InternalInfoRouter.class)
                .insert(NotFoundAction.class);
    }

    private DefaultHandlers() {
    }

}
