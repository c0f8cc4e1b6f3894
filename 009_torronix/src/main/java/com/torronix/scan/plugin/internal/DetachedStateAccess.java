/*
 * Answers server and access-key requests from a fixed DetachedServerConnection and the Gradle user
 * home, and throws UnsupportedOperationException for build state. As a result, every StateAccess
 * default that reads getBuild fails unless it is overridden here.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.agent.client.AgentClient;
import com.torronix.scan.plugin.internal.server.connection.DetachedServerConnection;
import com.torronix.scan.plugin.internal.server.connection.ServerConnection;
import com.torronix.scan.plugin.internal.service.BuildState;

import org.gradle.api.invocation.Gradle;

/**
 * State access for builds that have no build scan service state.
 */
final class DetachedStateAccess implements StateAccess {

    private final GradleUserHomeAccess userHomeAccess;
    /**
     * One connection per instance, returned by getServer and by every build cache view.
     */
    private final ServerConnection server = new DetachedServerConnection();

    public DetachedStateAccess(Gradle gradle) {
        this.userHomeAccess = new GradleUserHomeAccess(gradle.getGradleUserHomeDir());
    }

    @Override
    public BuildState getBuild() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAutoApplied() {
        return false;
    }

    @Override
    public ServerConnection getServer() {
        return this.server;
    }

    @Override
    public BuildCacheAccess getBuildCache() {
        // A fresh view is created on each call; it must override getServer and getAccessKeyConfig
        // because their defaults go through getBuild.
        return new BuildCacheAccess() {
            @Override
            public BuildState getBuild() {
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerConnection getServer() {
                return DetachedStateAccess.this.server;
            }

            @Override
            public AgentClient getAccessKeyConfig() {
                return userHomeAccess.getAgentClient();
            }
        };
    }

}
