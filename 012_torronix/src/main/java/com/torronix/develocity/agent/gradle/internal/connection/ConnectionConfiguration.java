/*
 * Holds the build's server connection settings as lazy Gradle properties and serves them through
 * the ServerSettings interface. The server is kept as a raw string and parsed on each read, so
 * getServer and getInvalidServerValue split one property into either a valid address or the
 * rejected text. finalizeSettings freezes every property, copies the current values into a fresh
 * ServerConnectionSettings and finalizes that copy for the given point. All version-dependent
 * provider work goes through ProviderHelper.
 */
package com.torronix.develocity.agent.gradle.internal.connection;

import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;
import com.torronix.scan.agent.common.server.FinalizedServerSettings;
import com.torronix.scan.agent.common.server.ProjectIdentifier;
import com.torronix.scan.agent.common.server.RequestHeaders;
import com.torronix.scan.agent.common.server.ServerAddress;
import com.torronix.scan.plugin.internal.settings.ServerConnectionSettings;
import com.torronix.scan.plugin.internal.settings.ServerSettings;

import java.io.Serializable;
import java.util.Optional;

import org.gradle.api.Transformer;
import org.gradle.api.provider.Property;

public class ConnectionConfiguration implements ServerSettings {

    private final ProviderHelper providerApi;

    private final Property<String> server;
    private final Property<Boolean> allowUntrustedServer;
    private final Property<String> accessKey;
    private final Property<Boolean> edgeDiscovery;
    private final Property<String> projectId;
    private final Property<String> projectIdFromSystem;

    /**
     * Passed unchanged to every copy; unlike the properties, this class never finalizes it.
     */
    private final RequestHeaders userSpecifiedHeaders;

    public ConnectionConfiguration(
        ProviderHelper providerApi,
        Property<String> serverProperty,
        Property<Boolean> allowUntrustedServerProperty,
        Property<String> accessKeyProperty,
        Property<Boolean> edgeDiscoveryProperty,
        Property<String> projectIdProperty,
        Property<String> projectIdFromSystemProperty,
        RequestHeaders userSpecifiedHeaders
    ) {
        this.providerApi = providerApi;
        this.server = serverProperty;
        this.allowUntrustedServer = allowUntrustedServerProperty;
        this.accessKey = accessKeyProperty;
        this.edgeDiscovery = edgeDiscoveryProperty;
        this.projectId = projectIdProperty;
        this.projectIdFromSystem = projectIdFromSystemProperty;
        this.userSpecifiedHeaders = userSpecifiedHeaders;
    }

    @Override
    public void setServer(ServerAddress server) {
        // Stored in string form, so a later getServer parses it again.
        setServer(server.asString());
    }

    @Override
    public ServerAddress getServer() {
        // A string that ServerAddress.parse rejects maps to null, which makes the mapped provider
        // absent, so an unset server and an unparsable one both read as null.
        return providerApi.mapOrCompute(
            server,
            (Serializable & Transformer<ServerAddress, String>) s -> parseServer(s).orElse(null)
        ).getOrNull();
    }

    @Override
    public String getInvalidServerValue() {
        // The inverse of getServer: returns the raw string only when it fails to parse, and null
        // when it parses or the property is unset.
        return providerApi.mapOrCompute(
            server,
            (Serializable & Transformer<String, String>) s -> parseServer(s).isPresent() ? null : s
        ).getOrNull();
    }

    /**
     * Only IllegalArgumentException counts as a rejected URL; any other exception from parsing
     * reaches the caller.
     */
    private static Optional<ServerAddress> parseServer(String url) {
        try {
            return Optional.of(ServerAddress.parse(url));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    public void setServer(String server) {
        this.server.set(server);
    }

    @Override
    public boolean isAllowUntrustedServer() {
        // An unset property reads as false, as edge discovery does below.
        return allowUntrustedServer.getOrElse(false);
    }

    @Override
    public String getAccessKey() {
        return accessKey.getOrNull();
    }

    public boolean isEdgeDiscoveryEnabled() {
        return edgeDiscovery.getOrElse(false);
    }

    @Override
    public ProjectIdentifier getProjectIdentifier() {
        // A project id from projectIdFromSystem wins over projectId; the chosen string goes
        // through ProjectIdentifier.of, and null is returned when both are absent.
        return providerApi.firstPresentOrFallback(projectIdFromSystem, projectId)
            .map((Serializable & Transformer<ProjectIdentifier, String>) ProjectIdentifier::of)
            .getOrNull();
    }

    @Override
    public FinalizedServerSettings finalizeSettings(ServerSettings.FinalizationPoint finalizationPoint) {
        // Locking this keeps the freeze and the snapshot together when several callers finalize at
        // once; once finalized, the properties reject new values, so each later call copies the
        // same values.
        synchronized (this) {
            finalizeSettings();
            return resolveFor(finalizationPoint);
        }
    }

    private void finalizeSettings() {
        server.finalizeValue();
        allowUntrustedServer.finalizeValue();
        accessKey.finalizeValue();
        projectId.finalizeValue();
        projectIdFromSystem.finalizeValue();
        edgeDiscovery.finalizeValue();
    }

    private FinalizedServerSettings resolveFor(ServerSettings.FinalizationPoint finalizationPoint) {
        // Finalization for the point is applied to a fresh copy rather than to this instance.
        return copy().finalizeSettings(finalizationPoint);
    }

    @Override
    public ServerSettings copy() {
        // Values are read through the getters, so an unparsable server reaches the copy as null
        // and unset flags arrive as false.
        ServerConnectionSettings target = new ServerConnectionSettings(userSpecifiedHeaders);
        target.setServer(this.getServer());
        target.setAccessKey(this.getAccessKey());
        target.setAllowUntrustedServer(this.isAllowUntrustedServer());
        target.setProjectIdentifier(this.getProjectIdentifier());
        target.setEdgeDiscovery(this.isEdgeDiscoveryEnabled());
        return target;
    }

}
