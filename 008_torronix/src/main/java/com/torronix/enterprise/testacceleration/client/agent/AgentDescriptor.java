/*
 * Names the machine an executor runs on, by kind, id and display name. Equality is by identity,
 * since equals is not overridden.
 */
package com.torronix.enterprise.testacceleration.client.agent;

import java.util.UUID;

/**
 * The machine an executor runs on: this one (a local executor) or a remote agent the broker assigned.
 */
public final class AgentDescriptor {

    public enum Kind {
        LOCAL, REMOTE
    }

    private final Kind kind;
    private final UUID agentId;
    private final String displayName;

    private AgentDescriptor(Kind kind, UUID agentId, String displayName) {
        this.kind = kind;
        this.agentId = agentId;
        this.displayName = displayName;
    }

    /**
     * The id is a name-based UUID made from the display name's UTF-8 bytes, so two descriptors
     * built with the same name get the same id.
     */
    public static AgentDescriptor of(Kind kind, String displayName) {
        return new AgentDescriptor(kind, UUID.nameUUIDFromBytes(displayName.getBytes(java.nio.charset.StandardCharsets.UTF_8)), displayName);
    }

    /**
     * Always REMOTE, and it keeps the broker's agent id and name as they are.
     */
    public static AgentDescriptor from(AgentSpec agent) {
        return new AgentDescriptor(Kind.REMOTE, agent.getAgentId(), agent.getName());
    }

    public UUID agentId() {
        return agentId;
    }

    public Kind getKind() {
        return kind;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Only the display name, so log lines show the machine and not its id.
     */
    @Override
    public String toString() {
        return displayName;
    }

}
