package com.torronix.develocity.agent.gradle.internal;

import com.torronix.enterprise.agent.checkin.CheckInResult;
import com.torronix.scan.agent.common.connection.ConnectionSpec;
import com.torronix.scan.agent.common.connection.NetworkSettings;
import com.torronix.scan.agent.common.connection.RequestSettings;
import com.torronix.scan.agent.common.connection.ServerAddress;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeadersResolver;
import com.torronix.scan.agent.common.http.proxy.ProxyConfig;
import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.service.BuildState;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.gradle.api.logging.Logging;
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

    /**
     * The remote build cache's view of this application: one instance per application.
     */
    BuildCacheState getBuildCache();

    default FeedbackReporter getFeedbackReporter() {
        BuildState build = getBuild();
        return build != null ? build.logger::warn : Logging.getLogger(StateAccess.class)::warn;
    }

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

    /**
     * The develocity extension's connection as the remote build cache reads it, and the check-in
     * with the server once it is started.
     */
    final class BuildCacheState {

        private final StateAccess stateAccess;
        volatile CompletableFuture<CheckInResult> checkIn;

        public BuildCacheState(StateAccess stateAccess) {
            this.stateAccess = stateAccess;
        }

        public ConnectionSpec getConnectionSpec() {
            LazyConfiguration.Configuration configuration = stateAccess.getLazyConfiguration().configuration;
            String server = configuration.server.getOrNull();
            Headers headers = new Headers();
            stateAccess.getUserSpecifiedHeadersResolver().resolve().forEach(headers::add);
            return new ConnectionSpec(
                server == null ? ServerAddress.EMPTY : ServerAddress.parse(server),
                configuration.accessKey.getOrNull(),
                false,
                new ConnectionSpec.HttpSettings(new NetworkSettings(ProxyConfig.fromSystemProperties()), new RequestSettings(headers),
                    !configuration.allowUntrustedServer.getOrElse(false)),
                null
            );
        }

        /**
         * The access keys of the environment and the Gradle user home, by host.
         */
        public AccessKeys getAccessKeys() {
            return host -> {
                BuildState build = stateAccess.getBuild();
                return build == null ? Optional.empty() : build.accessKey(host);
            };
        }

        public CompletableFuture<CheckInResult> getCheckIn() {
            return checkIn;
        }

        public interface AccessKeys {
            Optional<String> forHost(String host);
        }
    }

    interface Integration {
        Provider<String> getEndpoint();

        Provider<String> getCredentials();
    }
}
