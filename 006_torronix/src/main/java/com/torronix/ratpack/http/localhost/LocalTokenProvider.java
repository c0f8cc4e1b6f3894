/*
 * Decides per request whether the caller is local: the feature must be enabled, the connection
 * must come from loopback, and, when a token path is configured, the X-Local-Token header must
 * match the shared token.
 */
package com.torronix.ratpack.http.localhost;

import javax.inject.Inject;
import javax.inject.Provider;

import ratpack.exec.Execution;
import ratpack.guice.RequestScoped;
import ratpack.handling.Context;

@RequestScoped
final class LocalTokenProvider implements Provider<LocalHostGate> {

    private final Execution execution;
    private final boolean featureEnabled;
    private final LocalHostTokenHolder localHostToken;
    private final boolean noTokenRequired;

    @Inject
    LocalTokenProvider(
        Execution execution,
        LocalHostConnectionDetectionFeature feature,
        LocalHostTokenHolder localHostToken
    ) {
        this.execution = execution;
        this.featureEnabled = feature.isEnabled();
        // Feature state and the token requirement are read once when the provider is built; with
        // request scope that is once per request.
        this.noTokenRequired = feature.conf().tokenPath == null;
        this.localHostToken = localHostToken;
    }

    @Override
    public LocalHostGate get() {
        Context ctx = execution.get(Context.TYPE);
        // The && chain stops early, so disabled or remote requests never reach the token check.
        return featureEnabled && LocalAddresses.isLocalRequest(ctx) && matchesToken(ctx.getRequest().getHeaders().get(LocalHostConnectionDetectionFeature.TOKEN_HEADER))
            ? LocalHostGate.LOCAL
            : LocalHostGate.REMOTE;
    }

    private boolean matchesToken(String token) {
        return noTokenRequired || (token != null && localHostToken.generator.matches(token));
    }
}
