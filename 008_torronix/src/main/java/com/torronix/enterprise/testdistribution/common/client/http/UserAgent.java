package com.torronix.enterprise.testdistribution.common.client.http;

/**
 * The User-Agent header value of the test acceleration clients: "name/version".
 */
public final class UserAgent {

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
