/*
 * Pairs a build tool type with its tool version and the agent version, and answers minimum-version
 * questions about them. Each supports method is an inclusive isAtLeast check, so a version equal
 * to the bound counts as supported. Equality and hashing cover all three fields.
 */
package com.torronix.scan.version;

/**
 * Describes the details of a build tool version and the running agent version.
 */
public final class BuildAgentToolVersion {

    public final BuildToolType toolType;
    public final ToolVersion toolVersion;
    public final AgentVersion agentVersion;

    /**
     * The gradle and maven factories only fix the tool type.
     */
    public static BuildAgentToolVersion gradle(ToolVersion toolVersion, AgentVersion agentVersion) {
        return new BuildAgentToolVersion(BuildToolType.GRADLE, toolVersion, agentVersion);
    }

    public static BuildAgentToolVersion maven(ToolVersion toolVersion, AgentVersion agentVersion) {
        return new BuildAgentToolVersion(BuildToolType.MAVEN, toolVersion, agentVersion);
    }

    public BuildAgentToolVersion(BuildToolType toolType, ToolVersion toolVersion, AgentVersion agentVersion) {
        this.toolType = toolType;
        this.toolVersion = toolVersion;
        this.agentVersion = agentVersion;
    }

    public boolean supportsToolVersion(ToolVersion version) {
        return toolVersion.isAtLeast(version);
    }

    public boolean supportsAgentVersion(AgentVersion version) {
        return agentVersion.isAtLeast(version);
    }

    /**
     * Both conditions must hold, so a MAVEN instance fails any GRADLE query regardless of agent
     * version.
     */
    public boolean supportsToolTypeAndAgentVersion(BuildToolType type, AgentVersion version) {
        return toolType == type && agentVersion.isAtLeast(version);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuildAgentToolVersion that = (BuildAgentToolVersion) o;

        if (toolType != that.toolType) return false;
        if (!toolVersion.equals(that.toolVersion)) return false;
        return agentVersion.equals(that.agentVersion);
    }

    @Override
    public int hashCode() {
        // Combines the three hashes with the usual multiply-by-31 fold, consistent with equals.
        int result = toolType.hashCode();
        result = 31 * result + toolVersion.hashCode();
        result = 31 * result + agentVersion.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BuildAgentToolVersion{" +
            "toolType=" + toolType.getDisplayName() +
            ", toolVersion=" + toolVersion.asString() +
            ", agentVersion=" + agentVersion.asString() +
            '}';
    }

    /**
     * Shorter than toString: the display name and tool version separated by a space, then ', agent
     * ' and the agent version.
     */
    public String describe() {
        return toolType.getDisplayName() + " " + toolVersion.asString() + ", agent " + agentVersion.asString();
    }

}
