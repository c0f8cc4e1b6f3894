/*
 * Mounts every internal info route under the configured path prefix when Ratpack invokes it with a
 * Chain. Routes from each NonSensitiveInfoProvider are mounted first and need no credentials. The
 * sensitive providers sit under a nested secure prefix behind InfoAuthHandler and are mounted only
 * when that handler reports it can authenticate. Each level ends with notFound, so an unmatched
 * path inside the prefix stops there instead of falling through to later handlers.
 */
package com.torronix.ratpack.internalinfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Set;

import ratpack.func.Action;
import ratpack.handling.Chain;

@Singleton
public final class InternalInfoRouter implements Action<Object> {

    private final InternalInfoFeature infoFeature;
    private final InfoAuthHandler authHandler;
    private final Set<NonSensitiveInfoProvider> nonSensitiveProviders;
    private final Set<SensitiveInfoProvider> sensitiveProviders;

    @Inject
    public InternalInfoRouter(
        InternalInfoFeature internalInfoFeature,
        InfoAuthHandler sensitiveInfoAuthHandler,
        Set<NonSensitiveInfoProvider> nonSensitiveProviders,
        Set<SensitiveInfoProvider> sensitiveProviders) {
        this.infoFeature = internalInfoFeature;
        this.authHandler = sensitiveInfoAuthHandler;
        this.nonSensitiveProviders = nonSensitiveProviders;
        this.sensitiveProviders = sensitiveProviders;
    }

    public void registerRoutes(Chain chain) throws Exception {
        chain
            .prefix(infoFeature.conf().path, infoChain -> {
                // The flag is read while the prefix chain is built, so a disabled feature turns
                // the whole prefix into a 404.
                if (!infoFeature.isEnabled()) {
                    infoChain.notFound();
                    return;
                }
                for (NonSensitiveInfoProvider provider : nonSensitiveProviders) {
                    provider.execute(infoChain);
                }
                // When isAllowed is false, the secure prefix is never registered, so
                // info/secure/... falls through to the final notFound.
                infoChain.when(authHandler.isAllowed(), secureChain -> secureChain.prefix("secure", s -> {
                    // The auth handler is registered ahead of every sensitive route under secure,
                    // so it sees each request before any provider's handlers do.
                    s.all(authHandler);
                    for (SensitiveInfoProvider provider : sensitiveProviders) {
                        provider.execute(s);
                    }
                    s.notFound();
                }));
                infoChain.notFound();
            });
    }

    @Override
    public void execute(Object chain) throws Exception {
        // The chain arrives typed as Object; the cast requires it to be a Ratpack Chain.
        registerRoutes(((Chain)chain));
    }
}
