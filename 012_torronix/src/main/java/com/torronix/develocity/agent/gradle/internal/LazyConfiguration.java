package com.torronix.develocity.agent.gradle.internal;

import com.torronix.develocity.agent.gradle.internal.scan.ActiveBuildScanConfiguration;
import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;
import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeaders;
import com.torronix.scan.plugin.internal.service.tracking.ConfigurationInputTrackerAdapter;

import java.io.Serializable;
import java.util.function.Function;

import org.gradle.api.provider.Property;

/**
 * The server settings of the develocity extension. The user sets them while the build is
 * configured; initialize() fixes them once all projects are evaluated, and the end of the build
 * reads them.
 */
public final class LazyConfiguration implements Serializable {

    public final Configuration configuration;

    /**
     * The buildScan block of the application, read by the build state at the end of the build.
     * Kept here, as the application makes it before or after Gradle creates the build state.
     */
    public transient volatile ActiveBuildScanConfiguration buildScanConfiguration;

    private LazyConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public static LazyConfiguration create(ProviderHelper providerApi, UserSpecifiedHeaders headers) {
        return new LazyConfiguration(new Configuration(providerApi, headers));
    }

    /**
     * Where no scan is captured: the settings have no requests to add headers to.
     */
    public static LazyConfiguration create(ProviderHelper providerApi, ConfigurationInputTrackerAdapter tracker) {
        return new LazyConfiguration(new Configuration(providerApi, new UserSpecifiedHeaders()));
    }

    /**
     * Whether the buildScan block's capture setting is on now (the settings script may set it
     * after the capture started); on while there is no block yet.
     */
    public boolean captures(Function<BuildScanConfiguration.CaptureConfiguration, Property<Boolean>> setting) {
        ActiveBuildScanConfiguration config = buildScanConfiguration;
        return config == null || setting.apply(config.getCapture()).get();
    }

    public void initialize() {
        configuration.server.finalizeValueOnRead();
        configuration.accessKey.finalizeValueOnRead();
        configuration.allowUntrustedServer.finalizeValueOnRead();
        configuration.edgeDiscovery.finalizeValueOnRead();
    }

    public static final class Configuration implements Serializable {
        public final Property<String> server;
        public final Property<String> accessKey;
        public final Property<Boolean> allowUntrustedServer;
        public final Property<String> projectId;
        /**
         * The headers the user adds to every request sent to the server.
         */
        public final UserSpecifiedHeaders headers;
        public final Property<Boolean> edgeDiscovery;

        Configuration(ProviderHelper providerApi, UserSpecifiedHeaders headers) {
            this.headers = headers;
            this.server = providerApi.createProperty(String.class);
            this.accessKey = providerApi.createProperty(String.class);
            this.projectId = providerApi.createProperty(String.class);
            this.allowUntrustedServer = providerApi.createProperty(Boolean.class).convention(false);
            this.edgeDiscovery = providerApi.createProperty(Boolean.class).convention(false);
        }
    }
}
