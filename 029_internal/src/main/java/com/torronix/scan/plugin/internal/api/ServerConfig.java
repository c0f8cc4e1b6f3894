/*
 * A mutable holder for the server address, the proxies and the untrusted-server flag. build()
 * passes these, together with the default server, into a new ServerSettings on each call.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.client.http.request.ProxySettings;
import com.torronix.scan.plugin.internal.meta.DefaultServerUrl;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public final class ServerConfig {

    private String server;
    /**
     * Proxies only accumulate, because no method here removes one.
     */
    private List<ProxySettings> proxies = new ArrayList<ProxySettings>();
    private boolean allowUntrusted;
    /**
     * Comes from DefaultServerUrl in the no-argument constructor, or from the caller otherwise.
     */
    private final String defaultServer;

    public ServerConfig() {
        this(DefaultServerUrl.get());
    }

    public ServerConfig(String defaultServer) {
        this.defaultServer = defaultServer;
    }

    public String getServer() {
        return this.server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void addProxy(@Nonnull ProxySettings proxy) {
        proxies.add(proxy);
    }

    public boolean isAllowUntrusted() {
        return allowUntrusted;
    }

    public void setAllowUntrusted(boolean allowUntrusted) {
        this.allowUntrusted = allowUntrusted;
    }

    public ServerSettings build() {
        return new ServerSettings(server, defaultServer, proxies, allowUntrusted);
    }

}
