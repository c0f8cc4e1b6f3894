package com.torronix.enterprise.testdistribution.common.payload;

import java.io.Serializable;

/**
 * Wraps encoded bytes as the payload of an envelope; the agent's side reads the same bytes back.
 */
public final class PayloadCodec {

    private PayloadCodec() {
    }

    public static Payload wrap(byte[] data) {
        return new Payload(data);
    }

    public static final class Payload implements Serializable {

        private final byte[] data;

        private Payload(byte[] data) {
            this.data = data;
        }

        public byte[] data() {
            return data;
        }
    }
}
