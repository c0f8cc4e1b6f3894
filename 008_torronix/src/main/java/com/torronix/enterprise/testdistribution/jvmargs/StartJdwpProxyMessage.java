/*
 * Tells the client to start its JDWP proxy because the test JVM is waiting for a debugger; the
 * message has no fields.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.BrokerOutboundMessage;

/**
 * The agent's test JVM waits for a debugger: the client starts its JDWP proxy.
 */
public final class StartJdwpProxyMessage implements BrokerOutboundMessage {

    public static final StartJdwpProxyMessage INSTANCE_VALUE = new StartJdwpProxyMessage();

    /**
     * The body is empty, and decoding yields INSTANCE_VALUE, the same object create returns, so
     * every instance in use is that one object.
     */
    public static final Codec<StartJdwpProxyMessage> INSTANCE = Codec.of(StartJdwpProxyMessage.class, (codecs, output, message) -> {
    }, (codecs, input) -> INSTANCE_VALUE);

    private StartJdwpProxyMessage() {
    }

    public static StartJdwpProxyMessage create() {
        return INSTANCE_VALUE;
    }

    @Override
    public String toString() {
        return "StartJdwpProxyMessage";
    }

}
