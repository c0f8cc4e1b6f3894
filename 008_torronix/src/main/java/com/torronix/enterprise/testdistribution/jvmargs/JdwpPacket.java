/*
 * Wraps the bytes of one JDWP packet in a launcher message so they can be relayed between the
 * debugger and the test JVM; the codec sends them as a length-prefixed block.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.common.io.MessageEncoder;
import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.BrokerOutboundMessage;

/**
 * JDWP packets between the debugger on the client's machine and the test JVM on the agent, relayed as
 * launcher messages.
 */
public final class JdwpPacket implements BrokerOutboundMessage {

    public static final Codec<JdwpPacket> INSTANCE = Codec.of(JdwpPacket.class, (codecs, output, packet) -> {
        // The length goes first as a varint, then the bytes; a 12 byte packet is sent as length 12
        // plus twelve bytes, and the decoder reads the length before taking exactly that many
        // bytes.
        byte[] bytes = packet.payload.toByteArray();
        output.writeVarInt(bytes.length, true);
        output.writeBytes(bytes);
    }, (codecs, input) -> new JdwpPacket(MessageEncoder.of(input.readBytes(input.readVarInt(true)))));

    private final MessageEncoder payload;

    private JdwpPacket(MessageEncoder payload) {
        this.payload = payload;
    }

    public static JdwpPacket create(MessageEncoder payload) {
        return new JdwpPacket(payload);
    }

    public MessageEncoder getPayload() {
        return payload;
    }

}
