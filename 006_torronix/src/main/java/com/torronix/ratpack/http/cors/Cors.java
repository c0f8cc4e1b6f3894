/*
 * Builds Ratpack handlers that add CORS response headers: create feeds a fresh CorsConfig to the
 * caller's spec consumer and wraps it in a CorsHandler. For a request with an Origin header, the
 * handler answers OPTIONS itself as a preflight with 204 No Content. For other methods it adds
 * allow-origin, and allow-credentials if set, then passes the request on with next(). The
 * preflight and normal paths share isAllowed to accept an origin, and configured origins and
 * headers are stored lowercased so lookups compare case-insensitively.
 */
package com.torronix.ratpack.http.cors;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.nullability.Nullable;
import com.torronix.ratpack.http.BearerAuth;
import com.torronix.ratpack.support2.collect.CollectionUtils;

import io.netty.handler.codec.http.HttpHeaderNames;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ratpack.handling.Context;
import ratpack.handling.Handler;
import ratpack.http.HttpMethod;
import ratpack.http.Status;

/**
 * Creates handlers that provide Cross Origin Resource Sharing (CORS) headers.
 */
public final class Cors {

    /**
     * A "*" entry makes a configured set collapse to this instance, so later checks use
     * equals(WILDCARD_SET) to mean allow anything.
     */
    private static final String WILDCARD = "*";
    private static final Set<String> WILDCARD_SET = Collections.singleton(WILDCARD);

    private Cors() {
    }

    public static Handler create(Consumer<? super CorsSpec> spec) {
        CorsConfig config = new CorsConfig();
        spec.accept(config);
        return new CorsHandler(config);
    }

    private final static class CorsConfig implements CorsSpec {

        /**
         * Starts empty, so without allowOrigins only bearer-token requests with allowAuthorization
         * on pass isAllowed.
         */
        private Set<String> origins = Collections.emptySet();
        /**
         * null means no limit: a preflight echoes back whatever headers were requested; methods
         * below works the same way.
         */
        @Nullable
        private Set<String> headers = null;
        @Nullable
        private Set<HttpMethod> methods = null;
        private boolean allowCredentials;
        private boolean allowAuthorization;

        @Override
        public CorsSpec allowOrigins(Set<String> origins) {
            // Any "*" wins, e.g. {"A", "*"} becomes just {"*"}; otherwise entries are lowercased
            // to match the lowercased origin in isAllowed.
            this.origins = origins.contains(WILDCARD) ? WILDCARD_SET : lowercaseAll(origins);
            return this;
        }

        @Override
        public CorsSpec allowHeaders(Set<String> headers) {
            this.headers = headers.contains(WILDCARD) ? WILDCARD_SET : lowercaseAll(headers);
            return this;
        }

        @Override
        public CorsSpec allowMethods(Set<HttpMethod> methods) {
            // An empty set throws here; leaving methods null instead lets any requested method be
            // echoed.
            Preconditions2.checkArgument(!methods.isEmpty(), () -> "Empty methods!");
            this.methods = methods;
            return this;
        }

        @Override
        public CorsSpec allowCredentials(boolean allow) {
            this.allowCredentials = allow;
            return this;
        }

        @Override
        public CorsSpec allowAuthorization(boolean allow) {
            this.allowAuthorization = allow;
            return this;
        }

    }

    public static Handler defaultHandler() {
        return DEFAULT_HANDLER;
    }

    /**
     * With no origins and allowAuthorization off, isAllowed is always false for this handler, so
     * it adds only Vary headers and answers preflights with a bare 204.
     */
    private static final Handler DEFAULT_HANDLER = Cors.create(s -> s.allowCredentials(true));

    /**
     * Locale.ROOT keeps lowercasing independent of the server's default locale.
     */
    private static Set<String> lowercaseAll(Set<String> strings) {
        return CollectionUtils.transform(strings, s -> s.toLowerCase(Locale.ROOT));
    }

    private static final class CorsHandler implements Handler {

        private final CorsConfig config;

        CorsHandler(CorsConfig config) {
            this.config = config;
        }

        @Override
        public void handle(Context ctx) throws Exception {
            // requests without an Origin header only get the Vary header
            Optional<String> maybeOrigin = ctx.header(HttpHeaderNames.ORIGIN);
            // Without an Origin header nothing CORS-specific is added; the request falls through
            // to the Vary header and next().
            if (maybeOrigin.isPresent()) {
                // OPTIONS with an Origin is answered here and never reaches later handlers;
                // returning skips the Vary: Origin below, since handlePreflight sets its own Vary.
                if (ctx.getRequest().getMethod().isOptions()) {
                    handlePreflight(ctx, maybeOrigin.get());
                    return;
                }
                String origin = maybeOrigin.get();
                if (isAllowed(config, origin, BearerAuth.hasBearerHeader(ctx))) {
                    if (config.allowCredentials) {
                        ctx.header(HttpHeaderNames.ACCESS_CONTROL_ALLOW_CREDENTIALS, Boolean.TRUE);
                    }
                    // The request's own origin is echoed, never "*", even when the wildcard is
                    // configured.
                    ctx.header(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, origin);
                }
            }
            // always add a `Vary: origin` header
            ctx.header(HttpHeaderNames.VARY, HttpHeaderNames.ORIGIN)
                .next();
        }

        private void handlePreflight(final Context ctx, String origin) {
            // Vary names all three request headers the preflight answer depends on, joined by join
            // as a comma-separated list.
            ctx.header(HttpHeaderNames.VARY, join(Arrays.asList(
                HttpHeaderNames.ORIGIN,
                HttpHeaderNames.ACCESS_CONTROL_REQUEST_HEADERS,
                HttpHeaderNames.ACCESS_CONTROL_REQUEST_METHOD)));

            Optional<String> requestHeadersOpt = ctx.header(HttpHeaderNames.ACCESS_CONTROL_REQUEST_HEADERS);
            Optional<String> requestMethodsOpt = ctx.header(HttpHeaderNames.ACCESS_CONTROL_REQUEST_METHOD);
            // Both request headers must be present; otherwise a 204 goes out carrying only the
            // Vary header.
            if (!requestHeadersOpt.isPresent() || !requestMethodsOpt.isPresent()) {
                // we're not really handling a preflight request
                ctx.getResponse()
                    .status(Status.NO_CONTENT)
                    .send();
                return;
            }

            // Header names are split on commas, trimmed and lowercased, e.g. "X-Foo,
            // Authorization" becomes {x-foo, authorization}, matching the lowercased
            // config.headers and the lowercase AUTHORIZATION name.
            Set<String> requestHeaders = splitLowercase(requestHeadersOpt.get()).collect(Collectors.toSet());
            // A preflight only announces headers, so listing authorization stands in for the
            // bearer check used on normal requests.
            boolean mightSendBearerToken = requestHeaders.contains(HttpHeaderNames.AUTHORIZATION.toString());
            if (isAllowed(config, origin, mightSendBearerToken)) {
                ctx.header(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, origin);
                if (config.allowCredentials) {
                    ctx.header(HttpHeaderNames.ACCESS_CONTROL_ALLOW_CREDENTIALS, Boolean.TRUE);
                }
                // With no header limit or the wildcard, the raw request value is echoed unchanged,
                // original case and spacing included.
                if (config.headers == null || config.headers.equals(WILDCARD_SET)) {
                    ctx.header(HttpHeaderNames.ACCESS_CONTROL_ALLOW_HEADERS, requestHeadersOpt.get());
                } else {
                    // only add pieces that are allowed
                    Sets.SetView<String> allowed = Sets.intersection(requestHeaders, config.headers);
                    // If no requested header is allowed, allow-headers is left out; e.g. request
                    // {x-a, x-b} with config {x-b} yields "x-b".
                    if (!allowed.isEmpty()) {
                        ctx.header(HttpHeaderNames.ACCESS_CONTROL_ALLOW_HEADERS, join(allowed));
                    }
                }
                if (config.methods == null) {
                    ctx.header(HttpHeaderNames.ACCESS_CONTROL_ALLOW_METHODS, requestMethodsOpt.get());
                } else {
                    // only add pieces that are allowed
                    Set<HttpMethod> requestMethods = splitLowercase(requestMethodsOpt.get())
                        .map(HttpMethod::of)
                        .collect(Collectors.toSet());

                    // Sets.intersection iterates config.methods, so the allow-methods list follows
                    // that set's order, written with each method's getName().
                    Sets.SetView<HttpMethod> allowed = Sets.intersection(config.methods, requestMethods);
                    if (!allowed.isEmpty()) {
                        ctx.header(HttpHeaderNames.ACCESS_CONTROL_ALLOW_METHODS, join(Iterables.transform(allowed, HttpMethod::getName)));
                    }
                }
            }
            // The 204 is sent whether or not the origin passed; an origin that fails isAllowed
            // simply gets no allow headers.
            ctx.getResponse()
                .status(Status.NO_CONTENT)
                .send();
        }

    }

    private static String join(Iterable<? extends CharSequence> values) {
        return String.join(", ", values);
    }

    /**
     * && binds tighter than ||, giving three ways through: the wildcard, an exact lowercased
     * match, or allowAuthorization with a (possible) bearer token; e.g. origin "App.Local" matches
     * a configured "app.local".
     */
    private static boolean isAllowed(CorsConfig config, String origin, boolean didOrMightSendBearerToken) {
        return config.origins.equals(WILDCARD_SET)
            || config.origins.contains(origin.toLowerCase(Locale.ROOT))
            || config.allowAuthorization && didOrMightSendBearerToken;
    }

    /**
     * Empty entries survive in the middle: "a,,b" gives "a", "", "b", while String.split drops
     * trailing ones, so "a,," gives only "a".
     */
    private static Stream<String> splitLowercase(String value) {
        return Arrays.stream(value.split(","))
            .map(String::trim)
            .map(s -> s.toLowerCase(Locale.ROOT));
    }

}
