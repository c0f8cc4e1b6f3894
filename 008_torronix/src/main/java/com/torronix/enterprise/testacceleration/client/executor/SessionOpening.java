/*
 * Pairs a session id and its SessionListener with a future for the outcome of the open. Whoever
 * processes the opening completes that future, and callers wait on it through completion.
 */
package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testdistribution.launcher.SessionListener;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

import java.util.concurrent.CompletableFuture;

/**
 * A session being opened on an agent: completes with true once the agent opened it.
 */
public final class SessionOpening {

    private final SessionId sessionId;
    private final SessionListener listener;
    /**
     * Created fresh with each instance and never completed by this class, so whatever holds the
     * object must complete it, or anyone waiting on it keeps waiting.
     */
    private final CompletableFuture<Boolean> completion = new CompletableFuture<>();

    private SessionOpening(SessionId sessionId, SessionListener listener) {
        this.sessionId = sessionId;
        this.listener = listener;
    }

    public static SessionOpening create(SessionId sessionId, SessionListener listener) {
        return new SessionOpening(sessionId, listener);
    }

    public SessionId sessionId() {
        return sessionId;
    }

    public SessionListener listener() {
        return listener;
    }

    public CompletableFuture<Boolean> completion() {
        return completion;
    }

}
