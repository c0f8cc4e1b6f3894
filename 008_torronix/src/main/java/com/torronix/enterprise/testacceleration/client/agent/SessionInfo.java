/*
 * Pairs a session id with the agent that runs it, for events and log lines.
 */
package com.torronix.enterprise.testacceleration.client.agent;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

/**
 * A session and the agent it runs on.
 */
public final class SessionInfo {

    private final SessionId sessionId;
    private final AgentDescriptor agent;

    private SessionInfo(SessionId sessionId, AgentDescriptor agent) {
        this.sessionId = sessionId;
        this.agent = agent;
    }

    public static SessionInfo create(SessionId sessionId, AgentDescriptor agent) {
        return new SessionInfo(sessionId, agent);
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public AgentDescriptor getAgent() {
        return agent;
    }

    /**
     * Prints the session id, then " on ", then the agent's display name.
     */
    @Override
    public String toString() {
        return sessionId + " on " + agent;
    }

}
