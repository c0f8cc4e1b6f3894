/*
 * Extracts a Bearer token from the Authorization header and sends the matching 401 challenge.
 * fromRequest yields a token only when parseToken finds the "Bearer " prefix, and an empty
 * Optional otherwise, including for an empty header.
 */
package com.torronix.ratpack.http;

import com.google.common.base.Strings;
import com.torronix.nullability.Nullable;

import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.util.Optional;

import ratpack.handling.Context;

public final class BearerAuth {
    private BearerAuth() {
    }

    public static Optional<String> fromRequest(Context ctx) throws IllegalArgumentException {
        return ctx.header(HttpHeaderNames.AUTHORIZATION)
                .map(Strings::emptyToNull)
                .map(BearerAuth::parseToken);
    }

    public static boolean hasBearerHeader(Context ctx) {
        // The prefix test is case-sensitive, and an absent header gives false.
        return ctx.header(HttpHeaderNames.AUTHORIZATION)
                .map(value -> value.startsWith("Bearer "))
                .orElse(false);
    }

    public static void sendChallenge(Context ctx, String realm) {
        ctx.header(
                        HttpHeaderNames.WWW_AUTHENTICATE,
                        "Bearer realm=\"" + realm + "\""
                )
                .clientError(HttpResponseStatus.UNAUTHORIZED.code());
    }

    @Nullable
    public static String parseToken(String authHeader) throws IllegalArgumentException {
        String typePrefix = "Bearer ";
        if (!authHeader.startsWith(typePrefix)) {
            return null;
        }

        // The remainder is returned unchanged, so "Bearer " alone gives an empty token and any
        // extra spaces stay at its start.
        return authHeader.substring(typePrefix.length());
    }
}
