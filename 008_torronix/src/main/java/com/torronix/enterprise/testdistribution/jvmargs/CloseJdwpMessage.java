/*
 * Marks the end of a JDWP connection with a message that has no fields; one shared instance serves
 * every create and every decode.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.BrokerOutboundMessage;

/**
 * The debugger or the test JVM closed its JDWP connection.
 */
public final class CloseJdwpMessage implements BrokerOutboundMessage {

    public static final CloseJdwpMessage INSTANCE_VALUE = new CloseJdwpMessage();

    /**
     * The encoder writes nothing, so the body is empty, and decoding returns the shared instance,
     * which lets receivers compare by identity.
     */
    public static final Codec<CloseJdwpMessage> INSTANCE = Codec.of(CloseJdwpMessage.class, (codecs, output, message) -> {
    }, (codecs, input) -> INSTANCE_VALUE);

    private CloseJdwpMessage() {
    }

    public static CloseJdwpMessage create() {
        return INSTANCE_VALUE;
    }

    @Override
    public String toString() {
        return "CloseJdwpMessage";
    }

}
