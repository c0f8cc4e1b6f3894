/*
 * Agent versions derived from constant names, e.g. V1_3 parses as 1.3.
 */
package com.torronix.scan.version;

public enum LegacyAgentVersion {

    V1_2,
    V1_3;

    private final AgentVersion version;

    LegacyAgentVersion() {
        version = AgentVersion.parse(name().substring(1).replace('_', '.'));
    }

    public AgentVersion getVersion() {
        return version;
    }

}
