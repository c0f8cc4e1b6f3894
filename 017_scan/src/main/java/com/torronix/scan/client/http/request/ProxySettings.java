package com.torronix.scan.client.http.request;

import java.net.URL;

/**
 * A proxy for the URLs of one protocol; its type (a {@link ProxyType} value) says how it is spoken to.
 */
public final class ProxySettings {

    public final String protocol;
    public final String type;
    public final String host;
    public final int port;
    public final String username;
    public final String password;

    public ProxySettings(String protocol, String type, String host, int port, String username, String password) {
        this.protocol = protocol;
        this.type = type;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public boolean matches(URL url) {
        return matches(url.getProtocol(), url.getHost());
    }

    public boolean matches(String scheme, String host) {
        return protocol.equalsIgnoreCase(scheme);
    }
}
