package com.torronix.enterprise.java.proxy;

/**
 * A proxy to connect through, of the given type ({@code http}, {@code https}, ...), with its
 * credentials when it needs them.
 */
public final class ProxyConfiguration {

    private final String host;
    private final int port;
    private final String type;
    private final String username;
    private final String password;

    public ProxyConfiguration(String host, int port, String type, String username, String password) {
        this.host = host;
        this.port = port;
        this.type = type;
        this.username = username;
        this.password = password;
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public String type() {
        return type;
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
