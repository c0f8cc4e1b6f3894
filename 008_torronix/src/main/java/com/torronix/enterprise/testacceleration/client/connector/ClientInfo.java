package com.torronix.enterprise.testacceleration.client.connector;

import com.torronix.enterprise.version.buildagent.BuildToolType;

import java.io.Serializable;

/**
 * The build tool and the client's name and version, as the test acceleration servers are told.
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

    public static ClientInfo of(BuildToolType toolType, String name, String version) {
        return new ClientInfo(toolType, name, version);
    }

    public static ClientInfo create(BuildToolType toolType, String name, String version) {
        return of(toolType, name, version);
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
}
