package com.torronix.enterprise.testacceleration.client.agent;

import java.util.UUID;

/**
 * An agent as the broker announces it when it starts an executor for the build.
 */
public final class AgentSpec {

    private final UUID agentId;
    private final String name;

    private AgentSpec(UUID agentId, String name) {
        this.agentId = agentId;
        this.name = name;
    }

    public static AgentSpec of(UUID agentId, String name) {
        return new AgentSpec(agentId, name);
    }

    public UUID getAgentId() {
        return agentId;
    }

    public String getName() {
        return name;
    }

}
