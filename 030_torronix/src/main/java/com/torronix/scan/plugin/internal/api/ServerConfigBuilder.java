/*
 * Collects a server address, a proxy setting of type m and the allowUntrusted flag through
 * setters, and build copies the current values into a new g. Nothing is checked, so unset fields
 * reach g as null or false. build can be called again after further changes.
 */
package com.torronix.scan.plugin.internal.api;

public final class ServerConfigBuilder {

    private String server;
    private m proxyConfiguration;
    private boolean allowUntrusted;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public m getProxyConfiguration() {
        return proxyConfiguration;
    }

    public void setProxyConfiguration(m proxyConfiguration) {
        this.proxyConfiguration = proxyConfiguration;
    }

    public boolean isAllowUntrusted() {
        return allowUntrusted;
    }

    public void setAllowUntrusted(boolean allowUntrusted) {
        this.allowUntrusted = allowUntrusted;
    }

    public g build() {
        return new g(server, proxyConfiguration, allowUntrusted);
    }

}
