/*
 * Signals that a session was opened. The message has no fields, so its encoding carries no data of
 * its own.
 */
package com.torronix.enterprise.testdistribution.agent.launcher.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

/**
 * The agent opened the session.
 */
public final class SessionOpenedMessage implements LauncherMessage {

    /**
     * Nothing is written for this message and decoding returns a fresh instance, so every instance
     * is interchangeable.
     */
    public static final Codec<SessionOpenedMessage> INSTANCE = Codec.of(SessionOpenedMessage.class, (codecs, output, message) -> {
    }, (codecs, input) -> new SessionOpenedMessage());

    private SessionOpenedMessage() {
    }

    public static SessionOpenedMessage create() {
        return new SessionOpenedMessage();
    }

    @Override
    public String toString() {
        return "SessionOpenedMessage";
    }
}
