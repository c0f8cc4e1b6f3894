package com.torronix.enterprise.testdistribution.common.client.http;

import java.io.Serializable;

/**
 * The User-Agent value the test distribution clients send: the client's name and version.
 */
public final class UserAgent implements Serializable {

    private final String value;

    private UserAgent(String value) {
        this.value = value;
    }

    public static UserAgent of(String name, String version) {
        return new UserAgent(name + "/" + version);
    }

    public String value() {
        return value;
    }
}
