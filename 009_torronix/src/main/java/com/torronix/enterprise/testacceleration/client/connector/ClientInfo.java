package com.torronix.enterprise.testacceleration.client.connector;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;

import java.io.Serializable;

/**
 * The client that talks to the test acceleration servers: its build tool, its name and the agent
 * version, sent as the user agent.
 */
public final class ClientInfo implements Serializable {

    private final BuildToolType toolType;
    private final String name;
    private final String version;

    private ClientInfo(BuildToolType toolType, String name, String version) {
        this.toolType = toolType;
        this.name = name;
        this.version = version;
    }

    public static ClientInfo of(BuildToolType toolType, String name, BuildAgentVersion agentVersion) {
        return new ClientInfo(toolType, name, agentVersion.toString());
    }

    public BuildToolType getToolType() {
        return toolType;
    }

    public String name() {
        return name;
    }

    public String version() {
        return version;
    }

    @Override
    public String toString() {
        return name + "/" + version;
    }
}
