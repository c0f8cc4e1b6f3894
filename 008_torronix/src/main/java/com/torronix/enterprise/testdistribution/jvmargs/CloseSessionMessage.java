/*
 * Signals the end of a session with an empty body; unlike the JDWP close message, each create and
 * each decode makes a new instance.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.BrokerOutboundMessage;

/**
 * The client ends the session.
 */
public final class CloseSessionMessage implements BrokerOutboundMessage {

    /**
     * Because instances are fresh and equals is not overridden, receivers must check the type with
     * instanceof rather than compare instances.
     */
    public static final Codec<CloseSessionMessage> INSTANCE = Codec.of(CloseSessionMessage.class, (codecs, output, message) -> {
    }, (codecs, input) -> new CloseSessionMessage());

    private CloseSessionMessage() {
    }

    public static CloseSessionMessage create() {
        return new CloseSessionMessage();
    }

    @Override
    public String toString() {
        return "CloseSessionMessage";
    }
}
