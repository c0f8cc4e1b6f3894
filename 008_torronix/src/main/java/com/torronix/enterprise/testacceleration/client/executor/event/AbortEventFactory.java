/*
 * Immutable execution event recording when an agent's test JVM was terminated, which agent it ran
 * on and the reason text it gave. The constructor is private, so the static create method is the
 * only way to build one, and it passes its three arguments through unchanged.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import com.torronix.enterprise.testacceleration.client.agent.AgentDescriptor;

import java.time.Instant;

/**
 * An agent's test JVM terminated (the agent is shutting down), with the reason it gave.
 */
public final class AbortEventFactory implements ExecutionEvent {

    private final Instant instant;
    private final AgentDescriptor agent;
    /**
     * Stored exactly as given, with no null or blank check, so consumers must cope with whatever
     * text the agent sent.
     */
    private final String reason;

    private AbortEventFactory(Instant instant, AgentDescriptor agent, String reason) {
        this.instant = instant;
        this.agent = agent;
        this.reason = reason;
    }

    public static AbortEventFactory create(Instant instant, AgentDescriptor agent, String reason) {
        return new AbortEventFactory(instant, agent, reason);
    }

    @Override
    public Instant getInstant() {
        return instant;
    }

    public AgentDescriptor getAgent() {
        return agent;
    }

    public String getReason() {
        return reason;
    }

}
