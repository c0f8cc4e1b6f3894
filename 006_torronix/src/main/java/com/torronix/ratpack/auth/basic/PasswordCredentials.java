package com.torronix.ratpack.auth.basic;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.torronix.obfuscation.KeepNameAndProperties;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A username and password, from config or from a request's basic auth header.
 */
@KeepNameAndProperties
public final class PasswordCredentials {

    private static final PasswordCredentials EMPTY = new PasswordCredentials("", "");

    private final String username;
    private final String password;

    @JsonCreator
    public PasswordCredentials(@JsonProperty("username") String username, @JsonProperty("password") String password) {
        this.username = Strings.nullToEmpty(username);
        this.password = Strings.nullToEmpty(password);
    }

    public static PasswordCredentials emptyCredentials() {
        return EMPTY;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Neither a username nor a password is set.
     */
    public boolean isBlank() {
        return username.isEmpty() && password.isEmpty();
    }

    /**
     * The username or the password is missing.
     */
    public boolean isIncomplete() {
        return username.isEmpty() || password.isEmpty();
    }

    /**
     * Compares in constant time, so the time taken tells nothing about the secret.
     */
    public boolean matches(PasswordCredentials other) {
        boolean userMatches = MessageDigest.isEqual(username.getBytes(StandardCharsets.UTF_8), other.username.getBytes(StandardCharsets.UTF_8));
        boolean passwordMatches = MessageDigest.isEqual(password.getBytes(StandardCharsets.UTF_8), other.password.getBytes(StandardCharsets.UTF_8));
        return userMatches && passwordMatches;
    }

    @Override
    public String toString() {
        // Never shows the password.
        return "PasswordCredentials{username=" + username + "}";
    }
}
