/*
 * Holds mutable server connection settings until finalizeSettings turns them into a single
 * ConnectionSettings snapshot, after which every setter throws IllegalStateException naming the
 * point that finalized them. The first finalization resolves the server, combines configured
 * proxies with proxies from system properties when enabled, and resolves the headers; later calls
 * return that same snapshot whatever point they pass. Setters, finalizeSettings and most getters
 * are synchronized on the instance, so finalization and mutation do not interleave. copy produces
 * an unfinalized instance with the same values and headers resolver.
 */
package com.torronix.scan.plugin.internal.settings;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.scan.agent.common.connection.ConnectionSettings;
import com.torronix.scan.agent.common.connection.HeadersResolver;
import com.torronix.scan.agent.common.connection.ProjectIdentifier;
import com.torronix.scan.agent.common.connection.Server;
import com.torronix.scan.agent.common.connection.proxy.Proxy;
import com.torronix.scan.agent.common.connection.proxy.SystemProxies;
import com.torronix.scan.plugin.internal.Exceptions;
import com.torronix.scan.plugin.internal.meta.DefaultServerUrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.gradle.internal.classpath.Instrumented;

public final class ServerConnectionSettings implements ServerSettings {

    /**
     * Pairs the snapshot with the point that created it, so later setter failures can report that
     * point's description.
     */
    private static final class FinalizedSettings {
        private final ConnectionSettings settings;
        private final FinalizationPoint finalizationPoint;

        FinalizedSettings(ConnectionSettings settings, FinalizationPoint finalizationPoint) {
            this.settings = settings;
            this.finalizationPoint = finalizationPoint;
        }
    }

    private final HeadersResolver headersResolver;

    private Server server;
    private String accessKey;
    private boolean allowUntrustedServer;
    /**
     * Defaults to true, so proxies from system properties are included unless a caller turns this
     * off.
     */
    private boolean useSystemProxies = true;
    private List<Proxy> proxies = new ArrayList<>();
    private ProjectIdentifier projectIdentifier;
    private boolean edgeDiscovery;
    private String label;

    private FinalizedSettings finalized;

    public ServerConnectionSettings(HeadersResolver userSpecifiedHeadersResolver) {
        this.headersResolver = userSpecifiedHeadersResolver;
    }

    @Override
    public synchronized Server getServer() {
        return server;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public synchronized void setServer(Server server) {
        ensureNotFinalized();
        this.server = server;
    }

    @Override
    public synchronized boolean isAllowUntrustedServer() {
        return allowUntrustedServer;
    }

    public synchronized void setAllowUntrustedServer(boolean allowUntrustedServer) {
        ensureNotFinalized();
        this.allowUntrustedServer = allowUntrustedServer;
    }

    @Override
    public synchronized String getAccessKey() {
        return accessKey;
    }

    public synchronized void setAccessKey(String accessKey) {
        ensureNotFinalized();
        this.accessKey = accessKey;
    }

    private void ensureNotFinalized() {
        if (finalized != null) {
            throw new IllegalStateException("Develocity server connection settings have been finalized due to " + finalized.finalizationPoint.description);
        }
    }

    public synchronized void setUseSystemProxies(boolean useSystemProxies) {
        ensureNotFinalized();
        this.useSystemProxies = useSystemProxies;
    }

    public synchronized void setProxies(List<Proxy> proxies) {
        // Null is rejected before the finalization check runs, so a null list fails even on
        // settings that are not finalized.
        Preconditions.requireNonNull(proxies);
        ensureNotFinalized();
        this.proxies = proxies;
    }

    public synchronized void setProjectIdentifier(ProjectIdentifier projectIdentifier) {
        ensureNotFinalized();
        this.projectIdentifier = projectIdentifier;
    }

    public synchronized void setEdgeDiscovery(boolean edgeDiscovery) {
        ensureNotFinalized();
        this.edgeDiscovery = edgeDiscovery;
    }

    @Override
    public synchronized ProjectIdentifier getProjectIdentifier() {
        return projectIdentifier;
    }

    @Override
    public synchronized ConnectionSettings finalizeSettings(FinalizationPoint finalizationPoint) {
        // Later calls skip resolution entirely, so system properties and headers read at the first
        // finalization stay in effect; changing the server system property afterwards does not
        // change the returned settings.
        if (finalized == null) {
            Server resolvedServer = resolveServer(server);

            // Copying into a new list leaves the configured list unchanged; configured proxies
            // come first, followed by those derived from system properties.
            List<Proxy> allProxies = new ArrayList<>(proxies);
            if (useSystemProxies) {
                allProxies.addAll(SystemProxies.fromSystemProperties(
                    (Function<String, String> & Serializable) s -> Instrumented.systemProperty(s, "com.torronix.scan.plugin.internal.o.e.a")));
            }

            // ConnectionSettings receives the negation of allowUntrustedServer, so the default of
            // false passes true.
            ConnectionSettings resolved = new ConnectionSettings(
                resolvedServer,
                allProxies,
                !allowUntrustedServer,
                resolvedServer.getUrl(),
                headersResolver.resolve(),
                accessKey,
                projectIdentifier,
                edgeDiscovery
            );
            finalized = new FinalizedSettings(resolved, finalizationPoint);
        }
        return finalized.settings;
    }

    @Override
    public ServerSettings copy() {
        ServerConnectionSettings copy = new ServerConnectionSettings(headersResolver);
        copy.setServer(server);
        copy.setAccessKey(accessKey);
        copy.setAllowUntrustedServer(allowUntrustedServer);
        copy.setProxies(proxies);
        copy.setUseSystemProxies(useSystemProxies);
        copy.setProjectIdentifier(projectIdentifier);
        copy.setEdgeDiscovery(edgeDiscovery);
        return copy;
    }

    /**
     * Precedence is the com.torronix.scan.server system property, then the user-set server, then the
     * default URL. An empty property counts as unset.
     */
    private static Server resolveServer(Server userAddress) {
        // The property is read on every resolution, and each parse call is given a message naming
        // its source, the system property or the default.
        String env = Instrumented.systemProperty("com.torronix.scan.server", "com.torronix.scan.plugin.internal.o.e.a");
        if (!Exceptions.isNullOrEmpty(env)) {
            return Server.parse("Invalid system property server value", env);
        }
        if (userAddress == null) {
            return Server.parse("Invalid default server value", DefaultServerUrl.get());
        }
        return userAddress;
    }

}
