/*
 * Serves scanned asset files under the configured asset path. Each request runs through the
 * security headers handler and is then looked up by its absolute path in the asset manifest. A hit
 * is rendered from disk, with cache headers chosen by whether its file name carries a digest; a
 * miss gets no-cache and a 404.
 */
package com.torronix.ratpack.asset;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.http.SecurityHeadersHandler;

import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.util.AsciiString;

import java.time.Duration;

import ratpack.func.Action;
import ratpack.handling.Chain;
import ratpack.handling.Context;
import ratpack.handling.Handler;
import ratpack.handling.Handlers;

@Singleton
public final class AssetHandler implements Action<Chain> {

    /**
     * 365 days is 31,536,000 seconds, so the header reads max-age=31536000.
     */
    private static final long maxAgeSeconds = Duration.ofDays(365).getSeconds();
    private static final AsciiString cacheControlMaxAge = AsciiString.of("max-age=" + maxAgeSeconds);
    private static final AsciiString noCacheControl = AsciiString.of("no-cache");

    private final Handler handler;
    private final AssetManifest manifest;

    @Inject
    AssetHandler(AssetsConfig config, SecurityHeadersHandler securityHeadersHandler, AssetManifest manifest) {
        this.manifest = manifest;
        this.handler = Handlers.prefix(config.appPath(), Handlers.chain(
            securityHeadersHandler,
            this::handle
        ));
    }

    private void handle(Context ctx) {
        String path = ctx.getRequest().getPath();
        // Request.getPath has no leading slash, so one is added to match the manifest's absolute
        // request paths.
        manifest.findMapping("/" + path).ifPresentOrElse(
            mapping -> {
                if (mapping.isChecksummed()) {
                    applyCacheControl(ctx);
                } else {
                    applyNoCache(ctx);
                }
                ctx.render(mapping.file());
            },
            () -> {
                applyNoCache(ctx);
                ctx.notFound();
            });
    }

    private static void applyNoCache(Context ctx) {
        ctx.header(HttpHeaderNames.CACHE_CONTROL, noCacheControl);
    }

    private static void applyCacheControl(Context ctx) {
        ctx.header(HttpHeaderNames.CACHE_CONTROL, cacheControlMaxAge);
        // Vary on Accept-Encoding so caches keep differently encoded responses apart over the
        // year-long lifetime.
        ctx.header(HttpHeaderNames.VARY, HttpHeaderNames.ACCEPT_ENCODING);
    }

    public void register(Chain chain) {
        // Registered with all so every request reaches the prefix handler, which only acts on
        // paths under the asset path.
        chain.all(handler);
    }

    @Override
    public void execute(Chain chain) throws Exception {
        register(chain);
    }
}
