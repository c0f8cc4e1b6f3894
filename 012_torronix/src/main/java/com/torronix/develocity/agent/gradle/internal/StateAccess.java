package com.torronix.develocity.agent.gradle.internal;

import com.torronix.enterprise.agent.cache.address.EdgeConfiguration;
import com.torronix.enterprise.agent.checkin.CheckInResult;
import com.torronix.enterprise.agent.config.ConfigurationInputs;
import com.torronix.scan.agent.common.connection.ConnectionSpec;
import com.torronix.scan.agent.common.connection.NetworkSettings;
import com.torronix.scan.agent.common.connection.RequestSettings;
import com.torronix.scan.agent.common.connection.ServerAddress;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeadersResolver;
import com.torronix.scan.agent.common.http.proxy.ProxyConfig;
import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.service.BuildState;
import com.torronix.scan.plugin.internal.service.ScanPluginServices;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.LongSupplier;

import org.gradle.api.Action;
import org.gradle.api.logging.Logging;
import org.gradle.api.provider.Provider;
import org.gradle.internal.operations.BuildOperationListener;

/**
 * What the plugin's DSL, tasks and lifecycle hooks see of one plugin application. Only an active
 * application has a build state that captures and publishes a scan.
 */
public interface StateAccess {

    /**
     * What the test acceleration service reads of the build.
     */
    interface State {
        String buildInvocationId();

        ScanPluginServices services();
    }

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

    /**
     * Starts the check-in that names the Edges, once, when Edge discovery is enabled.
     */
    default void initiateCheckInToDevelocityServer() {
        getBuildCache().initiateCheckIn(getFeedbackReporter());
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
        private volatile BuildOperationListener operationListener;
        private volatile LongSupplier clock = System::currentTimeMillis;

        public BuildCacheState(StateAccess stateAccess) {
            this.stateAccess = stateAccess;
        }

        /**
         * Gradle's build operations and clock, which the Edge fallback reports to.
         */
        public void useBuildOperations(BuildOperationListener operationListener, LongSupplier clock) {
            this.operationListener = operationListener;
            this.clock = clock;
        }

        synchronized void initiateCheckIn(FeedbackReporter feedbackReporter) {
            ConnectionSpec spec = getConnectionSpec();
            if (checkIn != null || !spec.edgeDiscoveryEnabled || spec.serverAddress.isEmpty()) {
                return;
            }
            String accessKey = spec.accessKey != null ? spec.accessKey : getAccessKeys().forHost(spec.serverAddress.getHost()).orElse(null);
            EdgeConfiguration configuration = EdgeConfiguration.fromSystemProperties(false);
            checkIn = CompletableFuture.supplyAsync(() ->
                BuildAgentCheckIn.checkIn(spec.serverAddress, accessKey, configuration, feedbackReporter, operationListener, clock));
        }

        public ConnectionSpec getConnectionSpec() {
            LazyConfiguration.Configuration configuration = stateAccess.getLazyConfiguration().configuration;
            String server = configuration.server.getOrNull();
            Headers headers = new Headers();
            stateAccess.getUserSpecifiedHeadersResolver().resolve().forEach(headers::add);
            return new ConnectionSpec(
                server == null ? ServerAddress.EMPTY : ServerAddress.parse(server),
                configuration.accessKey.getOrNull(),
                configuration.edgeDiscovery.getOrElse(false),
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

    /**
     * What a test task reads of the build: the access keys and the develocity extension's server.
     */
    interface TestAccelerationState extends State {
        ConfigurationInputs getAccessKeyConfiguration();

        Optional<String> lookupAccessKey(String host);

        /**
         * The develocity server URL, null when not set.
         */
        String getServer();

        boolean isAllowUntrustedServer();

        /**
         * Runs the action with the build's scan once the server accepted it; dropped where no scan
         * is captured.
         */
        void buildScanPublished(Action<? super PublishedBuildScan> action);
    }

    /**
     * Reads the build's state on each call; without a scan (an inactive application) there is no
     * invocation id, access key configuration or key, and the scan's events go nowhere.
     */
    default TestAccelerationState getTestAcceleration() {
        return new TestAccelerationState() {
            @Override
            public String buildInvocationId() {
                BuildState build = getBuild();
                return build == null ? null : build.buildInvocationId;
            }

            @Override
            public ScanPluginServices services() {
                return ScanPluginServices.of(getBuild());
            }

            @Override
            public ConfigurationInputs getAccessKeyConfiguration() {
                BuildState build = getBuild();
                return build == null ? null : build.configurationInputs;
            }

            @Override
            public Optional<String> lookupAccessKey(String host) {
                return getBuildCache().getAccessKeys().forHost(host);
            }

            @Override
            public String getServer() {
                return getLazyConfiguration().configuration.server.getOrNull();
            }

            @Override
            public boolean isAllowUntrustedServer() {
                return getLazyConfiguration().configuration.allowUntrustedServer.getOrElse(false);
            }

            @Override
            public void buildScanPublished(Action<? super PublishedBuildScan> action) {
                BuildState build = getBuild();
                if (build != null) {
                    build.buildScanPublishedActions.add(action);
                }
            }
        };
    }
}
