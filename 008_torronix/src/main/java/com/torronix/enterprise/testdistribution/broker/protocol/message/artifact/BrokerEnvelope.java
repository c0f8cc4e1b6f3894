/*
 * Wraps a payload's raw bytes so they can travel inside a broker message. The bytes are not
 * interpreted here.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.artifact;

import com.torronix.enterprise.testdistribution.common.payload.PayloadCodec;
import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * Carries an encoded launcher message between the client and the agent.
 */
public final class BrokerEnvelope implements BrokerMessage {

    public static final Codec<BrokerEnvelope> INSTANCE = Codec.of(BrokerEnvelope.class, (codecs, output, envelope) -> {
        // Writes the byte count as a positive varint before the bytes, so the decoder knows how
        // many to read, and decoding wraps those bytes back into a payload with PayloadCodec.wrap.
        // An empty payload writes only a zero length.
        output.writeVarInt(envelope.payload.data().length, true);
        output.writeBytes(envelope.payload.data());
    }, (codecs, input) -> new BrokerEnvelope(PayloadCodec.wrap(input.readBytes(input.readVarInt(true)))));

    private final PayloadCodec.Payload payload;

    private BrokerEnvelope(PayloadCodec.Payload payload) {
        this.payload = payload;
    }

    public static BrokerEnvelope of(PayloadCodec.Payload payload) {
        return new BrokerEnvelope(payload);
    }

    public PayloadCodec.Payload payload() {
        return payload;
    }

    @Override
    public String toString() {
        return "BrokerEnvelope{" + payload.data().length + " bytes}";
    }
}
