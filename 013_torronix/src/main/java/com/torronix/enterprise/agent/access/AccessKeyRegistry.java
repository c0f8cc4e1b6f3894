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

    AccessKeyRegistry(Map<String, String> keysByHost) {
        this.keysByHost = Collections.unmodifiableMap(new LinkedHashMap<>(keysByHost));
    }

    public Optional<String> find(String host) {
        return Optional.ofNullable(keysByHost.get(host));
    }
}
