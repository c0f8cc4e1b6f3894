package com.torronix.enterprise.testdistribution.broker.protocol.model;

/**
 * The pool of agents an executor comes from.
 */
public final class PoolId {

    private final String value;

    private PoolId(String value) {
        this.value = value;
    }

    public static PoolId of(String value) {
        return new PoolId(value);
    }

    public String getValue() {
        return value;
    }
}
