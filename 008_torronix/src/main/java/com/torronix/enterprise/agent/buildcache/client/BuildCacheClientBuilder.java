/*
 * Collects settings through setter calls, and build captures them in a factory that
 * BuildCacheClient calls once for each cache URI it needs a client for. The factory reads the
 * builder's fields when it runs, not when build is called, so settings changed after build still
 * shape clients made later. Credentials are chosen inside the factory: an access key first,
 * otherwise a username with its password, otherwise none.
 */
package com.torronix.enterprise.agent.buildcache.client;

import com.torronix.enterprise.agent.cache.http.HttpCacheClient;
import com.torronix.enterprise.agent.cache.http.HttpCacheClientBuilder;
import com.torronix.scan.agent.common.connection.CacheFactory;
import com.torronix.scan.agent.common.connection.ClientOption;
import com.torronix.scan.agent.common.connection.NetworkSettings;
import com.torronix.scan.agent.common.connection.RequestSettings;

import java.util.Collections;
import java.util.function.Supplier;

/**
 * Settings of a {@link BuildCacheClient}; each cache address gets an HTTP cache client made from
 * them.
 */
public final class BuildCacheClientBuilder {

    private boolean allowInsecureProtocol;
    private boolean allowUntrustedServer;
    private boolean useExpectContinue;
    /**
     * Defaults to no proxies, so the factory can read networkSettings.proxies even if
     * networkSettings is never called.
     */
    private NetworkSettings networkSettings = new NetworkSettings(Collections.emptyList());
    /**
     * Null unless set; the factory then adds no user headers.
     */
    private RequestSettings requestSettings;
    private ClientOption clientOption;
    private String accessKey;
    private String username;
    private String password;

    BuildCacheClientBuilder() {
    }

    public void allowInsecureProtocol(boolean allowInsecureProtocol) {
        this.allowInsecureProtocol = allowInsecureProtocol;
    }

    public void allowUntrustedServer(boolean allowUntrustedServer) {
        this.allowUntrustedServer = allowUntrustedServer;
    }

    public void useExpectContinue(boolean useExpectContinue) {
        this.useExpectContinue = useExpectContinue;
    }

    public void networkSettings(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
    }

    public void requestSettings(RequestSettings requestSettings) {
        this.requestSettings = requestSettings;
    }

    public void clientOption(ClientOption clientOption) {
        this.clientOption = clientOption;
    }

    /**
     * The access key is sent as the bearer token; it replaces a username and password set before.
     */
    public void accessKey(String accessKey) {
        this.accessKey = accessKey;
        this.username = null;
    }

    /**
     * Setting these clears any access key, so whichever of the two credential calls comes last
     * decides what is sent.
     */
    public void usernameAndPassword(String username, String password) {
        this.username = username;
        this.password = password;
        this.accessKey = null;
    }

    public BuildCacheClient build(Supplier<CacheFactory> endpoint) {
        // Runs through BuildCacheClient's computeIfAbsent, so once per distinct cache URI; each
        // run builds a fresh HTTP cache client from the current field values.
        return new BuildCacheClient(endpoint, serverUri -> {
            HttpCacheClientBuilder builder = HttpCacheClient.builder()
                .setAllowInsecureProtocol(allowInsecureProtocol)
                .setAllowUntrustedServer(allowUntrustedServer)
                .setUseExpectContinue(useExpectContinue)
                .setProxies(networkSettings.proxies);
            if (requestSettings != null) {
                builder.setUserSpecifiedHeaders(requestSettings.headers);
            }
            // Checked before the username, so a set access key always wins; e.g. accessKey
            // followed by usernameAndPassword sends the username pair, because the second call
            // cleared the key.
            if (accessKey != null) {
                builder.setToken(accessKey);
            } else if (username != null) {
                builder.setCredentials(username, password);
            }
            return builder.build(serverUri);
        });
    }
}
