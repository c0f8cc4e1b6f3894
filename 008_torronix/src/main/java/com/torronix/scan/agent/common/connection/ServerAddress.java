package com.torronix.scan.agent.common.connection;

import com.torronix.enterprise.agent.buildcache.address.CacheAddressFallback;

import java.net.URI;

/**
 * A server's base address, or the empty address when none is configured.
 */
public final class ServerAddress {

    public static final ServerAddress EMPTY = new ServerAddress(null, null);

    private final URI baseUri;
    private final CacheAddressFallback fallback;

    private ServerAddress(URI baseUri, CacheAddressFallback fallback) {
        this.baseUri = baseUri;
        this.fallback = fallback;
    }

    /**
     * This address as an Edge chosen by the given provider, which can replace it when it fails.
     */
    public ServerAddress withFallback(CacheAddressFallback fallback) {
        return new ServerAddress(baseUri, fallback);
    }

    /**
     * Accepts http and https addresses; the base always ends in a slash so paths resolve below it.
     */
    public static ServerAddress parse(String address) {
        URI uri = URI.create(address.trim());
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            throw new IllegalArgumentException("Server address must be an http or https URL: " + address);
        }
        String s = uri.toString();
        return new ServerAddress(URI.create(s.endsWith("/") ? s : s + "/"), null);
    }

    public boolean isEmpty() {
        return baseUri == null;
    }

    public String getHost() {
        return baseUri.getHost();
    }

    public URI getBaseUri() {
        return baseUri;
    }

    public String toDisplayString() {
        return isEmpty() ? "(none)" : baseUri.toString();
    }

    /**
     * The endpoint at the given path below this server; a leading slash does not leave the base.
     */
    public CacheFactory resolve(String path) {
        return resolvePath(path);
    }

    public CacheFactory resolvePath(String path) {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        return new CacheFactory(this, baseUri.resolve(relative), fallback);
    }

    @Override
    public String toString() {
        return toDisplayString();
    }
}
