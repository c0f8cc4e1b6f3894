package com.torronix.enterprise.testacceleration.client.connector;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Options the user gives the test acceleration client, read from the build's attributes. The
 * credentials are the value of the Authorization header sent to the servers.
 */
public final class UserOptions implements Serializable {

    public static final String CREDENTIALS = "credentials";

    private final Map<String, String> attributes;

    private UserOptions(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    @SuppressWarnings("unchecked")
    public static UserOptions of(Map<String, ?> attributes) {
        return new UserOptions(Collections.unmodifiableMap(new HashMap<>((Map<String, String>) attributes)));
    }

    public Optional<String> getCredentials() {
        return Optional.ofNullable(attributes.get(CREDENTIALS));
    }
}
