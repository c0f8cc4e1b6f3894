/*
 * Session-backed CSRF state for a single request. The stored token is read from the session at
 * most once and cached in tokenOptional, while token holds the token handed out or generated in
 * this request. token() reuses a stored unexpired token or generates and saves a new one, and
 * check only compares against the stored token, never generating one. regenerate replaces the
 * stored token only while no token has been set in this request.
 */
package com.torronix.ratpack.csrf;

import com.torronix.nullability.Nullable;

import java.time.Clock;
import java.util.Optional;

import ratpack.session.SessionData;
import ratpack.util.Exceptions;

final class SessionCsrfState implements CsrfSession {

    private final SessionData session;
    private final CsrfTokenGenerator generator;
    private final Clock clock;

    /**
     * Null means the session has not been read yet; an empty Optional means it was read and held
     * no token.
     */
    @Nullable
    private Optional<CsrfToken> tokenOptional;

    /**
     * Once set, regenerate refuses to run and token() keeps returning this value.
     */
    @Nullable
    private CsrfToken token;

    SessionCsrfState(SessionData session, CsrfTokenGenerator generator, Clock clock) {
        this.session = session;
        this.generator = generator;
        this.clock = clock;
    }

    @Override
    public CsrfStatus check(String value) {
        // No stored token yields REJECTED.
        return loadToken()
            .map(token -> {
                if (token.value.matches(value)) {
                    // Expiry is checked only after a match, so a mismatch against an expired token
                    // is REJECTED, not EXPIRED.
                    if (isExpired(token)) {
                        return CsrfStatus.EXPIRED;
                    }
                    return CsrfStatus.ACCEPTED;
                }
                return CsrfStatus.REJECTED;
            })
            .orElse(CsrfStatus.REJECTED);
    }

    @Override
    public String token() {
        return resolveToken().value.getEncoded();
    }

    @Override
    public void regenerate() {
        if (token == null) {
            // Loading first caches the session's prior token in tokenOptional, which later check
            // calls in this request compare against.
            loadToken();
            this.token = generateToken();
        } else {
            throw new IllegalStateException("Cannot regenerate token as it has already been read for request");
        }
    }

    private Optional<CsrfToken> loadToken() {
        if (tokenOptional == null) {
            try {
                tokenOptional = session.get(CsrfToken.class);
            } catch (Exception exception) {
                // Session read failures surface as unchecked exceptions, as in generateToken.
                throw Exceptions.uncheck(exception);
            }
        }
        return tokenOptional;
    }

    private CsrfToken resolveToken() {
        if (token == null) {
            this.token = loadToken().filter(it -> !isExpired(it)).orElseGet(this::generateToken);
        }
        return token;
    }

    private CsrfToken generateToken() {
        final CsrfToken generated = generator.newToken();
        try {
            session.set(CsrfToken.class, generated);
            return generated;
        } catch (Exception exception) {
            throw Exceptions.uncheck(exception);
        }
    }

    private boolean isExpired(CsrfToken token) {
        // A token whose expiry equals the current instant counts as expired.
        return !token.expiresAt.isAfter(clock.instant());
    }

}
