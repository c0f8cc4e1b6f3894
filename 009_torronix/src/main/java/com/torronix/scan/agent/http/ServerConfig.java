/*
 * Bundles what the agent needs in order to talk to a server: the address, whether it is a public
 * server, the access key, the project identifier, and TransportSettings for proxies, TLS trust and
 * extra headers. The constructor builds the TransportSettings from the proxies, trust flag and
 * headers passed in. Both classes compare by value across all of their fields, so two configs
 * built from equal inputs are equal.
 */
package com.torronix.scan.agent.http;

import com.torronix.scan.agent.remote.http.request.ProxyConfig;

import java.util.List;
import java.util.Objects;

public class ServerConfig {

    /**
     * Base client for the server. AccessKeyProvisioner calls endpoint and resolve on it to build
     * request URIs.
     */
    public final ServerClient address;
    public final TransportSettings settings;
    public final boolean publicServer;
    public final String accessKey;
    public final String projectIdentifier;

    public ServerConfig(ServerClient address, List<ProxyConfig> proxies, boolean httpsRequiresTrust, boolean publicServer, Headers userSpecifiedHeaders, String accessKey, String projectIdentifier) {
        this.address = address;
        // The transport-related arguments are grouped here so they can be handed on together, for
        // example to RequestSpec.from.
        this.settings = new TransportSettings(proxies, httpsRequiresTrust, userSpecifiedHeaders);
        this.publicServer = publicServer;
        this.accessKey = accessKey;
        this.projectIdentifier = projectIdentifier;
    }

    /**
     * Holds the connection-level options shared by requests. The fields are read without copying
     * by code that builds requests, so the headers must not change after construction.
     */
    public static class TransportSettings {

        public final List<ProxyConfig> proxies;
        public final boolean httpsRequiresTrust;
        public final Headers headers;

        TransportSettings(List<ProxyConfig> proxies, boolean httpsRequiresTrust, Headers userSpecifiedHeaders) {
            this.proxies = proxies;
            this.httpsRequiresTrust = httpsRequiresTrust;
            // Stores an unmodifiable snapshot through Headers.copy(), so later add calls on the
            // caller's Headers do not change these settings. A null headers argument throws
            // NullPointerException here. The proxy list is stored as passed.
            this.headers = userSpecifiedHeaders.copy();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            TransportSettings that = (TransportSettings) o;
            // The headers are compared by content through Headers.equals, so a settings object
            // equals another built from headers with the same names and values in the same
            // per-name order.
            return httpsRequiresTrust == that.httpsRequiresTrust &&
                    Objects.equals(proxies, that.proxies) &&
                    Objects.equals(headers, that.headers);
        }

        @Override
        public int hashCode() {
            return Objects.hash(proxies, httpsRequiresTrust, headers);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ServerConfig that = (ServerConfig) o;
        // Every field takes part, including the access key, so configs that differ only in their
        // key are not equal.
        return publicServer == that.publicServer &&
                Objects.equals(address, that.address) &&
                Objects.equals(settings, that.settings) &&
                Objects.equals(accessKey, that.accessKey) &&
                Objects.equals(projectIdentifier, that.projectIdentifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, settings, publicServer, accessKey, projectIdentifier);
    }

}
