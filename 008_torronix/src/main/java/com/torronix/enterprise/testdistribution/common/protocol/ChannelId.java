/*
 * Value object numbering one logical channel of a shared connection. Equality and hashing both use
 * the int alone, so ChannelId.of(3) equals any other ChannelId.of(3) and can serve as a map key.
 */
package com.torronix.enterprise.testdistribution.common.protocol;

import java.io.Serializable;

/**
 * The channel a web socket message belongs to; one connection carries several channels.
 */
public final class ChannelId implements Serializable {

    private final int value;

    /**
     * Private no-argument constructor giving value 0, reachable only from inside the class or by
     * reflection.
     */
    private ChannelId() {
        this(0);
    }

    private ChannelId(int value) {
        this.value = value;
    }

    public static ChannelId of(int value) {
        return new ChannelId(value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelId && ((ChannelId) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "ChannelId(" + value + ")";
    }
}
