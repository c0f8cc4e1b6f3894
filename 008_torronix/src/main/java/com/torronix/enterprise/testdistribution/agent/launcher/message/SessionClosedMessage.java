/*
 * Signals that a session was closed. The message has no fields, so its encoding carries no data of
 * its own.
 */
package com.torronix.enterprise.testdistribution.agent.launcher.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

/**
 * The agent closed the session.
 */
public final class SessionClosedMessage implements LauncherMessage {

    /**
     * The write lambda is empty and decoding builds a new instance each time. Decoded messages are
     * therefore distinct objects, compared by identity.
     */
    public static final Codec<SessionClosedMessage> INSTANCE = Codec.of(SessionClosedMessage.class, (codecs, output, message) -> {
    }, (codecs, input) -> new SessionClosedMessage());

    private SessionClosedMessage() {
    }

    public static SessionClosedMessage create() {
        return new SessionClosedMessage();
    }

    @Override
    public String toString() {
        return "SessionClosedMessage";
    }
}
