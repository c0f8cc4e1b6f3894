package com.torronix.enterprise.testdistribution.broker.protocol.message.tag;

import java.io.Serializable;

/**
 * The subscription of one client's test task at the broker; the broker's messages for it carry it.
 */
public final class SubscriptionId implements Serializable {

    /**
     * Names the type in the codec registry; no subscription has it.
     */
    public static final SubscriptionId INSTANCE = new SubscriptionId();

    private final String value;

    private SubscriptionId() {
        this("");
    }

    private SubscriptionId(String value) {
        this.value = value;
    }

    public static SubscriptionId of(String value) {
        return new SubscriptionId(value);
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SubscriptionId && ((SubscriptionId) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "SubscriptionId(" + value + ")";
    }
}
