/*
 * Reads HTTP Basic credentials from a request's Authorization header and sends the 401 challenge
 * that asks for them. fromRequest hands a non-empty header to parseHeader. parseHeader sorts it
 * into one of three AuthResult outcomes: no Basic credentials, a malformed Basic value, or a
 * username and password pair.
 */
package com.torronix.ratpack.http;

import com.google.common.base.Strings;
import com.torronix.ratpack.auth.basic.PasswordCredentials;

import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.util.CharsetUtil;

import java.util.Base64;

import ratpack.handling.Context;

public final class BasicAuth {
    private BasicAuth() {
    }

    /**
     * The private constructor limits subclasses to the nested outcomes. Anonymous and Invalid are
     * shared singletons, so callers can tell the outcomes apart by type.
     */
    public static class AuthResult {
        private AuthResult() {
        }

        public static final class Authenticated extends AuthResult {
            public final PasswordCredentials credentials;

            public Authenticated(PasswordCredentials credentials) {
                this.credentials = credentials;
            }
        }

        public static final class Anonymous extends AuthResult {
            private static final Anonymous INSTANCE = new Anonymous();
        }

        public static final class Invalid extends AuthResult {
            private static final Invalid INSTANCE = new Invalid();
        }
    }

    public static AuthResult fromRequest(Context ctx) throws IllegalArgumentException {
        // An absent or empty header gives Anonymous, because emptyToNull turns "" into null and
        // map then yields an empty Optional.
        return ctx.header(HttpHeaderNames.AUTHORIZATION)
                .map(Strings::emptyToNull)
                .map(BasicAuth::parseHeader)
                .orElse(AuthResult.Anonymous.INSTANCE);
    }

    public static void sendChallenge(Context ctx, String realm) {
        ctx.header(
                        HttpHeaderNames.WWW_AUTHENTICATE,
                        "Basic realm=\"" + realm + "\""
                )
                .clientError(HttpResponseStatus.UNAUTHORIZED.code());
    }

    public static AuthResult parseHeader(String authHeader) throws IllegalArgumentException {
        String basicAuthPrefix = "Basic ";
        // The prefix match is case-sensitive, so "basic abc" or a Bearer header counts as
        // Anonymous, not Invalid.
        if (!authHeader.startsWith(basicAuthPrefix)) {
            return AuthResult.Anonymous.INSTANCE;
        }

        String minusBasic = authHeader.substring(basicAuthPrefix.length());

        byte[] decodedBytes;
        try {
            decodedBytes = Base64.getDecoder().decode(minusBasic);
        } catch (IllegalArgumentException ignore) {
            return AuthResult.Invalid.INSTANCE;
        }

        String decodedString = new String(decodedBytes, CharsetUtil.ISO_8859_1);
        // The limit of 2 splits only at the first colon: "user:pa:ss" gives username "user" and
        // password "pa:ss". A decoded "user" with no colon is Invalid.
        String[] parts = decodedString.split(":", 2);
        if (parts.length < 2) {
            return AuthResult.Invalid.INSTANCE;
        }

        String username = parts[0];
        String password = parts[1];

        return new AuthResult.Authenticated(new PasswordCredentials(username, password));
    }
}
