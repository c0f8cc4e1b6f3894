/*
 * Adds security headers to every response that passes this handler. The work is deferred to a
 * beforeSend callback, so it applies to whatever status and headers later handlers produce.
 * X-Content-Type-Options, X-XSS-Protection and X-Frame-Options (unless already set) are always
 * written. Strict-Transport-Security depends on the bound config, and Content-Security-Policy
 * depends on the feature flag.
 */
package com.torronix.ratpack.http;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.csp.ContentSecurityPolicyFeature;
import com.torronix.ratpack.csp.ContentSecurityPolicyHeaders;

import io.netty.handler.codec.http.HttpResponseStatus;

import ratpack.handling.Context;
import ratpack.handling.Handler;
import ratpack.http.Response;

@Singleton
public final class SecurityHeadersHandler implements Handler {
    private final ContentSecurityPolicyFeature contentSecurityPolicyFeature;
    private final ContentSecurityPolicyHeaders contentSecurityPolicyGenerator;
    private final SecurityHeadersConfig config;

    @Inject
    public SecurityHeadersHandler(ContentSecurityPolicyFeature contentSecurityPolicyFeature, ContentSecurityPolicyHeaders contentSecurityPolicyGenerator, SecurityHeadersConfig config) {
        this.contentSecurityPolicyFeature = contentSecurityPolicyFeature;
        this.contentSecurityPolicyGenerator = contentSecurityPolicyGenerator;
        this.config = config;
    }

    @Override
    public void handle(Context ctx) {
        // Asks for the current nonce during handling when CSP is enabled; the callback below reads
        // it again to build the policy.
        contentSecurityPolicyFeature.ifEnabled(ContentSecurityPolicyHeaders::currentNonce);

        ctx.getResponse().beforeSend(response -> {
            SecurityHeaders.setContentTypeOptions(response);
            SecurityHeaders.setFrameOptions(response);

            if (config.addStrictTransportSecurity) {
                SecurityHeaders.setStrictTransportSecurity(response);
            }

            // A 304 Not Modified response gets no policy header.
            if (contentSecurityPolicyFeature.isEnabled() && response.getStatus().getCode() != HttpResponseStatus.NOT_MODIFIED.code()) {
                SecurityHeaders.setContentSecurityPolicy(response, contentSecurityPolicyGenerator.buildHeader(ContentSecurityPolicyHeaders.currentNonce()));
            }

            SecurityHeaders.setXssProtection(response);
        });

        // Control passes on at once; the headers are written only when the response is sent.
        ctx.next();
    }
}
