package com.torronix.scan.client.http.request;

import java.net.URL;

/**
 * An HTTP proxy for the URLs of one protocol.
 */
public final class ProxySettings {

    public final String protocol;
    public final String host;
    public final int port;
    public final String username;
    public final String password;

    public ProxySettings(String protocol, String host, int port, String username, String password) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public boolean matches(URL url) {
        return protocol.equalsIgnoreCase(url.getProtocol());
    }
}
