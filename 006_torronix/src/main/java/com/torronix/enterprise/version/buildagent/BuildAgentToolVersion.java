/*
 * Holds the tool type, tool version and agent version of a scan as one immutable value, compared
 * field by field; CustomModule writes and reads it as three strings.
 */
package com.torronix.enterprise.version.buildagent;

import java.util.Objects;

/**
 * The tool and agent that produced a scan, as written in the scan header.
 */
public final class BuildAgentToolVersion {

    public final BuildToolType toolType;
    public final BuildToolVersion toolVersion;
    public final BuildAgentVersion agentVersion;

    public BuildAgentToolVersion(BuildToolType toolType, BuildToolVersion toolVersion, BuildAgentVersion agentVersion) {
        this.toolType = toolType;
        this.toolVersion = toolVersion;
        this.agentVersion = agentVersion;
    }

    /**
     * Checks only the tool version; the agent version and the tool type play no part.
     */
    public boolean isAtLeast(BuildToolVersion version) {
        return toolVersion.isAtLeast(version);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BuildAgentToolVersion)) {
            return false;
        }
        BuildAgentToolVersion that = (BuildAgentToolVersion) o;
        return toolType == that.toolType && toolVersion.equals(that.toolVersion) && agentVersion.equals(that.agentVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(toolType, toolVersion, agentVersion);
    }

    @Override
    public String toString() {
        // Gives, for example, "Gradle 6.8 / agent 3.8.1", with the display name rather than the
        // enum constant.
        return toolType.displayName() + " " + toolVersion + " / agent " + agentVersion;
    }
}
