/*
 * Registers the info routes that need no credentials. The version route renders a buildStamp.json
 * file. The headers route echoes the request headers as JSON with the Cookie header removed, and
 * it exists only when InfoHeadersFeature is enabled. InternalInfoRouter calls execute with the
 * chain that is already prefixed.
 */
package com.torronix.ratpack.internalinfo;

import com.google.common.collect.Maps;

import io.netty.handler.codec.http.HttpHeaderNames;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import ratpack.handling.Chain;
import ratpack.handling.Context;
import ratpack.jackson.Jackson;
import ratpack.util.MultiValueMap;

@Singleton
final class NonSensitiveInfoRoutes implements NonSensitiveInfoProvider {

    private final InfoHeadersFeature headersFeature;

    @Inject
    NonSensitiveInfoRoutes(InfoHeadersFeature infoHeadersFeature) {
        this.headersFeature = infoHeadersFeature;
    }

    public void registerRoutes(Chain chain) {
        chain
            .get("version", this::renderBuildStamp)
        ;
        // The flag is checked once, when the routes are registered, not on each request.
        if (headersFeature.isEnabled()) {
            chain.get("headers", this::renderHeaders);
        }
    }

    private void renderBuildStamp(Context ctx) {
        // ctx.file resolves the name against the server's base directory.
        ctx.render(ctx.file("buildStamp.json"));
    }

    private void renderHeaders(Context ctx) {
        MultiValueMap<String, String> headers = ctx.getRequest().getHeaders().asMultiValueMap();
        String cookieHeaderName = HttpHeaderNames.COOKIE.toString();
        // The name match ignores case, so both "cookie" and "COOKIE" are dropped. filterKeys
        // returns a live filtered view, not a copy.
        Map<String, String> headersWithoutCookies = Maps.filterKeys(headers, k -> !k.equalsIgnoreCase(cookieHeaderName));
        ctx.render(Jackson.json(headersWithoutCookies));
    }

    @Override
    public void execute(Object chain) throws Exception {
        registerRoutes(((Chain)chain));
    }
}
