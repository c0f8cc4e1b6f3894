/*
 * Hooks each execution that has a response so that, while the response is being sent, every cookie
 * on it is rewritten by secureCookie. The Secure flag follows the scheme of the configured public
 * address.
 */
package com.torronix.ratpack.http;

import com.google.inject.Inject;

import io.netty.handler.codec.http.cookie.Cookie;
import io.netty.handler.codec.http.cookie.CookieHeaderNames;
import io.netty.handler.codec.http.cookie.DefaultCookie;

import javax.inject.Singleton;

import ratpack.exec.ExecInitializer;
import ratpack.exec.Execution;
import ratpack.http.Response;
import ratpack.server.PublicAddress;

/**
 * This initializer marks all cookies HttpOnly and SameSite=Lax,
 * and Secure when the public address uses HTTPS.
 */
@Singleton
final class SecureCookieInitializer implements ExecInitializer {

    private final PublicAddress publicAddress;

    @Inject
    SecureCookieInitializer(PublicAddress publicAddress) {
        this.publicAddress = publicAddress;
    }

    private boolean isHttps() {
        // Read again for each cookie, so it follows the current public address; "https" is matched
        // ignoring case.
        return "https".equalsIgnoreCase(publicAddress.get().getScheme());
    }

    private void secureCookie(Cookie cookie) {
        // Secure is set to false as well as true, so on a non-HTTPS address it clears a Secure
        // flag a handler had set.
        cookie.setSecure(isHttps());
        cookie.setHttpOnly(true);
        ((DefaultCookie) cookie).setSameSite(CookieHeaderNames.SameSite.Lax);
    }

    @Override
    public void init(Execution execution) {
        // Executions with no Response registered are skipped.
        execution
            .maybeGet(Response.TYPE)
            .ifPresent(response ->
                response.beforeSend(beforeSendResponse ->
                    beforeSendResponse.beforeSend(finalResponse ->
                        finalResponse.getCookies().forEach(this::secureCookie))
                ));
    }
}
