/*
 * Immutable pair of an instant and a session, built through create. The same type serves the
 * opening, opened and closing stages, so the object does not record the stage; it must be known
 * from where the event is delivered.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.agent.SessionInfo;

import java.time.Instant;

/**
 * A session is opening, has opened, or is closing.
 */
public final class SessionEvents {

    private final Instant instant;
    private final SessionInfo session;

    private SessionEvents(Instant instant, SessionInfo session) {
        this.instant = instant;
        this.session = session;
    }

    public static SessionEvents create(Instant instant, SessionInfo session) {
        return new SessionEvents(instant, session);
    }

    public Instant getInstant() {
        return instant;
    }

    public SessionInfo getSession() {
        return session;
    }

}
