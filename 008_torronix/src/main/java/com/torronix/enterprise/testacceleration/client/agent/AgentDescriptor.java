package com.torronix.enterprise.testacceleration.client.agent;

/**
 * The machine an executor runs on: this one (a local executor) or a remote agent the broker assigned.
 */
public final class AgentDescriptor {

    public enum Kind {
        LOCAL, REMOTE
    }

    private final Kind kind;
    private final String displayName;

    private AgentDescriptor(Kind kind, String displayName) {
        this.kind = kind;
        this.displayName = displayName;
    }

    public static AgentDescriptor of(Kind kind, String displayName) {
        return new AgentDescriptor(kind, displayName);
    }

    public Kind getKind() {
        return kind;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }

}
