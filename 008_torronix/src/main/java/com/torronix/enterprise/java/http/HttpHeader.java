/*
 * Immutable name and value pair, built through of and read through name and value.
 */
package com.torronix.enterprise.java.http;

import java.io.Serializable;

/**
 * A header added to every request of an HTTP client.
 */
public final class HttpHeader implements Serializable {

    private final String name;
    private final String value;

    /**
     * No checks: null or empty names and values are stored as given.
     */
    private HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static HttpHeader of(String name, String value) {
        return new HttpHeader(name, value);
    }

    public String name() {
        return name;
    }

    public String value() {
        return value;
    }
}
