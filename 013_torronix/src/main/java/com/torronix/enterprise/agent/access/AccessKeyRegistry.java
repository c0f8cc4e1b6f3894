package com.torronix.enterprise.agent.access;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Access keys by server host.
 */
public final class AccessKeyRegistry {

    public static final AccessKeyRegistry EMPTY = new AccessKeyRegistry(Collections.emptyMap());

    private final Map<String, String> keysByHost;
    private final String description;

    AccessKeyRegistry(Map<String, String> keysByHost) {
        this(keysByHost, "nowhere");
    }

    private AccessKeyRegistry(Map<String, String> keysByHost, String description) {
        this.keysByHost = Collections.unmodifiableMap(new LinkedHashMap<>(keysByHost));
        this.description = description;
    }

    /**
     * The key for one host, from the given source.
     */
    public static AccessKeyRegistry of(String host, String key, String description) {
        return new AccessKeyRegistry(Collections.singletonMap(host, key), description);
    }

    /**
     * The same keys, told as coming from the given source (the variable or the file).
     */
    public AccessKeyRegistry describedAs(String description) {
        return new AccessKeyRegistry(keysByHost, description);
    }

    /**
     * Where the keys came from, for messages.
     */
    public String description() {
        return description;
    }

    public Optional<String> find(String host) {
        return Optional.ofNullable(keysByHost.get(host));
    }
}
