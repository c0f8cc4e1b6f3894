/*
 * Reads the Pardot visitor id from the current request's cookies.
 */
package com.torronix.ratpack.usertracking.pardot;

import com.torronix.nullability.Nullable;

import io.netty.handler.codec.http.cookie.Cookie;

import java.util.regex.Pattern;

import ratpack.handling.Context;

public final class PardotVisitorCookies {
    private static final Pattern VISITOR_ID_PATTERN = Pattern.compile("visitor_id\\d+$");

    @Nullable
    public static String getVisitorId(Context ctx) {
        // Returns the value of the first cookie whose entire name is visitor_id followed by one or
        // more digits, such as visitor_id123. Returns null when no cookie matches.
        return ctx.getRequest().getCookies().stream()
            .filter(c -> VISITOR_ID_PATTERN.matcher(c.name()).matches())
            .map(Cookie::value)
            .findFirst()
            .orElse(null);
    }

    private PardotVisitorCookies() {
    }
}
