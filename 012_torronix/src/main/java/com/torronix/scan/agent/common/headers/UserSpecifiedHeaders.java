/*
 * Collects user headers in insertion order and gives each caller a fresh copy.
 */
package com.torronix.scan.agent.common.headers;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UserSpecifiedHeaders implements UserSpecifiedHeadersResolver, Serializable {

    /**
     * Adding a repeated name replaces its value but keeps its first position.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void add(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public Map<String, String> resolve() {
        // A copy, so callers can't change the stored headers.
        return new LinkedHashMap<>(headers);
    }
}
