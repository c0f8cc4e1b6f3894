/*
 * Bundles what the build cache needs to reach the server into final fields set once in the
 * constructor: the address, the access key, whether Edge discovery is on, the client option and
 * the HTTP settings. The HTTP settings in turn group the proxies, the request headers and the
 * trusted-server flag.
 */
package com.torronix.scan.agent.common.connection;

/**
 * The configured connection to the Develocity server, as the build cache uses it.
 */
public final class ConnectionSpec {

    public final ServerAddress serverAddress;
    public final String accessKey;
    public final boolean edgeDiscoveryEnabled;
    public final HttpSettings httpSettings;
    public final ClientOption clientOption;

    public ConnectionSpec(ServerAddress serverAddress, String accessKey, boolean edgeDiscoveryEnabled, HttpSettings httpSettings, ClientOption clientOption) {
        this.serverAddress = serverAddress;
        this.accessKey = accessKey;
        this.edgeDiscoveryEnabled = edgeDiscoveryEnabled;
        this.httpSettings = httpSettings;
        this.clientOption = clientOption;
    }

    /**
     * Groups the HTTP-level settings so they travel as one value; its fields are final and are set
     * only by this constructor.
     */
    public static final class HttpSettings {
        public final NetworkSettings networkSettings;
        public final RequestSettings requestSettings;
        public final boolean requireTrustedServer;

        public HttpSettings(NetworkSettings networkSettings, RequestSettings requestSettings, boolean requireTrustedServer) {
            this.networkSettings = networkSettings;
            this.requestSettings = requestSettings;
            this.requireTrustedServer = requireTrustedServer;
        }
    }
}
