package com.torronix.scan.agent.common.connection;

import com.torronix.scan.agent.common.http.proxy.ProxyConfig;

import java.util.List;

/**
 * How the agent reaches servers: the proxies to go through.
 */
public final class NetworkSettings {

    public final List<ProxyConfig> proxies;

    public NetworkSettings(List<ProxyConfig> proxies) {
        this.proxies = proxies;
    }
}
