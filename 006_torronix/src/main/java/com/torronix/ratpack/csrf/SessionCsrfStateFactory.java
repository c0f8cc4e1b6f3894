/*
 * Creates a new SessionCsrfState for each session data, sharing the singleton token generator and
 * the injected clock; CsrfFilter calls it for every request it handles.
 */
package com.torronix.ratpack.csrf;

import java.time.Clock;

import javax.inject.Inject;

import ratpack.session.SessionData;

final class SessionCsrfStateFactory implements CsrfStateFactory {

    private final CsrfTokenGenerator generator;
    private final Clock clock;

    @Inject
    SessionCsrfStateFactory(CsrfTokenGenerator generator, Clock clock) {
        this.generator = generator;
        this.clock = clock;
    }

    @Override
    public CsrfSession create(SessionData session) {
        return new SessionCsrfState(session, generator, clock);
    }
}
