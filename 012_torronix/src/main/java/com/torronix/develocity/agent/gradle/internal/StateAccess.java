package com.torronix.develocity.agent.gradle.internal;

import com.torronix.scan.agent.common.headers.UserSpecifiedHeadersResolver;
import com.torronix.scan.plugin.internal.service.BuildState;

import org.gradle.api.provider.Provider;

/**
 * What the plugin's DSL, tasks and lifecycle hooks see of one plugin application. Only an active
 * application has a build state that captures and publishes a scan.
 */
public interface StateAccess {

    boolean isAutoApplied();

    LazyConfiguration getLazyConfiguration();

    UserSpecifiedHeadersResolver getUserSpecifiedHeadersResolver();

    Integration getIntegration();

    /**
     * The capture and publish state, or null when this application does not capture a scan.
     */
    BuildState getBuild();

    default void initiateCheckInToDevelocityServer() {
    }

    default void rootProjectAfterEvaluate() {
    }

    default void projectsEvaluated() {
    }

    default void willExecutePublishPrevious() {
        BuildState build = getBuild();
        if (build != null) {
            build.publishPreviousRequested = true;
        }
    }

    interface Integration {
        Provider<String> getEndpoint();

        Provider<String> getCredentials();
    }
}
