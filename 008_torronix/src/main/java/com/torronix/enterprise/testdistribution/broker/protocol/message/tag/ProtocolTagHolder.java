package com.torronix.enterprise.testdistribution.broker.protocol.message.tag;

import java.io.Serializable;

/**
 * Holds a protocol tag: a number a side sends to mark a point in the exchange, ZERO the first.
 */
public final class ProtocolTagHolder implements Serializable {

    public static final ProtocolTagHolder ZERO = new ProtocolTagHolder(0);

    private final int tag;

    private ProtocolTagHolder() {
        this(0);
    }

    private ProtocolTagHolder(int tag) {
        this.tag = tag;
    }

    public static ProtocolTagHolder of(int tag) {
        return new ProtocolTagHolder(tag);
    }

    public int getTag() {
        return tag;
    }
}
