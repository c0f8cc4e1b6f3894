package com.torronix.enterprise.testdistribution.launcher;

/**
 * What a session is for: the test task it runs partitions of, as the agent names it in its logs.
 */
public final class SessionOptions {

    private final String displayName;

    private SessionOptions(String displayName) {
        this.displayName = displayName;
    }

    public static SessionOptions create(String displayName) {
        return new SessionOptions(displayName);
    }

    public String getDisplayName() {
        return displayName;
    }

}
