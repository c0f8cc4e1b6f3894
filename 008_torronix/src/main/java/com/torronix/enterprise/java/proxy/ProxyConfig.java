package com.torronix.enterprise.java.proxy;

/**
 * An HTTP proxy to connect through, with its credentials when it needs them.
 */
public final class ProxyConfig {

    private final String host;
    private final int port;
    private final String username;
    private final String password;

    private ProxyConfig(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public static ProxyConfig of(String host, int port, String username, String password) {
        return new ProxyConfig(host, port, username, password);
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    /**
     * Null when the proxy needs no credentials.
     */
    public String username() {
        return username;
    }

    public String password() {
        return password;
    }
}
