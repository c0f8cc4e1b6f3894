/*
 * Holds header names and values, plus static helpers that write security, caching and
 * proxy-buffering headers to a response or read headers from a request. The package-private
 * setters take a Response and are called from SecurityHeadersHandler's beforeSend callback. The
 * public helpers take a Context and go through ctx.header, which sets a response header when given
 * a value and reads a request header when given only a name.
 */
package com.torronix.ratpack.http;

import com.google.common.base.Strings;

import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.util.AsciiString;

import java.time.Duration;
import java.util.Iterator;
import java.util.Map;

import ratpack.handling.Context;
import ratpack.http.Headers;
import ratpack.http.MutableHeaders;
import ratpack.http.Response;
import ratpack.http.internal.NettyHeadersBackedHeaders;

/**
 * Header names, values and helpers for security and caching headers.
 */
public final class SecurityHeaders {
    public static final CharSequence AJAX_REQUEST_HEADER = AsciiString.of("X-Gradle-Enterprise-Ajax-Request");
    public static final CharSequence FORWARDED_FOR_HEADER = AsciiString.of("x-forwarded-for");
    static final CharSequence CONTENT_TYPE_OPTIONS = AsciiString.of("x-content-type-options");
    static final CharSequence XSS_PROTECTION = AsciiString.of("x-xss-protection");
    public static final CharSequence STRICT_TRANSPORT_SECURITY = AsciiString.of("strict-transport-security");
    private static final CharSequence CACHE_TAG = AsciiString.of("cache-tag");
    public static final CharSequence ACCEL_BUFFERING = AsciiString.of("x-accel-buffering");
    public static final CharSequence JWT_CONTENT_TYPE = AsciiString.of("application/jwt");

    /**
     * Yields "no-cache, no-store, must-revalidate" for responses that must not be stored.
     */
    private static final String NO_CACHE_CONTROL = HttpHeaderValues.NO_CACHE + ", " + HttpHeaderValues.NO_STORE + ", " + HttpHeaderValues.MUST_REVALIDATE;
    private static final CharSequence TRUE_VALUE = AsciiString.of("true");

    public static final CharSequence FRAME_DENY = AsciiString.of("deny");
    static final CharSequence NOSNIFF = AsciiString.of("nosniff");
    public static final CharSequence NO = AsciiString.of("no");
    /**
     * Two years of 365 days: 730 × 86400 gives "max-age=63072000; includeSubDomains;".
     */
    public static final CharSequence HSTS_VALUE = AsciiString.of("max-age=" + Duration.ofDays(365).multipliedBy(2).getSeconds() + "; includeSubDomains;");
    public static final CharSequence XSS_BLOCK = AsciiString.of("1; mode=block");

    private SecurityHeaders() {
    }

    static void setXssProtection(Response response) {
        response.getHeaders().set(XSS_PROTECTION, XSS_BLOCK);
    }

    static void setContentSecurityPolicy(Response response, String header) {
        response.getHeaders().set(HttpHeaderNames.CONTENT_SECURITY_POLICY, header);
    }

    static void setContentTypeOptions(Response response) {
        response.getHeaders().set(CONTENT_TYPE_OPTIONS, NOSNIFF);
    }

    static void setStrictTransportSecurity(Response response) {
        response.getHeaders()
            .set(STRICT_TRANSPORT_SECURITY, HSTS_VALUE);
    }

    static void setFrameOptions(Response response) {
        // Deny framing unless the handler already set its own X-Frame-Options
        if (!response.getHeaders().contains(HttpHeaderNames.X_FRAME_OPTIONS)) {
            response.getHeaders().add(HttpHeaderNames.X_FRAME_OPTIONS, FRAME_DENY);
        }
    }

    public static void setPrivateCache(Context ctx) {
        ctx.header(HttpHeaderNames.CACHE_CONTROL, HttpHeaderValues.PRIVATE);
    }

    public static void setNoCache(Context ctx) {
        ctx.header(HttpHeaderNames.CACHE_CONTROL, NO_CACHE_CONTROL)
            .header(HttpHeaderNames.PRAGMA, HttpHeaderValues.NO_CACHE)
            .header(HttpHeaderNames.EXPIRES, HttpHeaderValues.ZERO);
    }

    public static void setMaxAge(Context ctx, Duration cacheFor) {
        // The value is clamped to at least one second. A 500 ms duration has getSeconds() 0 and a
        // negative one is below zero; both give "max-age=1".
        ctx.header(HttpHeaderNames.CACHE_CONTROL, "max-age=" + Math.max(1, cacheFor.getSeconds()));
    }

    public static String clientAddress(Context ctx) {
        // The X-Forwarded-For value is returned whole, including any comma-separated chain. It
        // falls back to the peer's host when the header is absent or empty, and that fallback is
        // computed even when the header is present.
        return ctx.header(FORWARDED_FOR_HEADER)
            .map(Strings::emptyToNull)
            .orElse(ctx.getRequest().getRemoteAddress().getHost());
    }

    public static void disableAccelBuffering(Context ctx) {
        setNoAccelBuffering(ctx.getResponse().getHeaders());
    }

    public static void setNoAccelBuffering(MutableHeaders headers) {
        headers.set(ACCEL_BUFFERING, NO);
    }

    public static void addCacheTag(Context ctx, String tag) {
        // This also calls ctx.next(), so it must be the calling handler's last step, and that
        // handler must not respond itself.
        ctx.header(CACHE_TAG, tag);
        ctx.next();
    }

    public static boolean isAccelBufferingDisabled(Headers headers) {
        String value = headers.get(ACCEL_BUFFERING);
        // Only the exact, case-sensitive value "no" matches; an absent header counts as buffering
        // enabled.
        return value != null && value.contentEquals(NO);
    }

    public static Headers copyExcept(Headers headers, CharSequence... except) {
        // The work is done on a copy of the Netty headers, so the passed headers stay unchanged;
        // names that are not present are ignored.
        HttpHeaders copy = headers.getNettyHeaders().copy();
        for (CharSequence headerName : except) {
            copy.remove(headerName);
        }
        return new NettyHeadersBackedHeaders(copy);
    }

    public static String toDebugString(Headers headers) {
        Iterator<Map.Entry<String, String>> headersIt = headers.getNettyHeaders().iteratorAsString();
        StringBuilder sb = new StringBuilder();
        while (headersIt.hasNext()) {
            Map.Entry<?, ?> header = headersIt.next();
            sb.append(header.getKey()).append(": ").append(header.getValue()).append(", ");
        }
        // Drops the trailing ", ": headers a=1 and b=2 give "a: 1, b: 2", and no headers give an
        // empty string.
        sb.setLength(Math.max(0, sb.length() - 2));
        return sb.toString();
    }
}
