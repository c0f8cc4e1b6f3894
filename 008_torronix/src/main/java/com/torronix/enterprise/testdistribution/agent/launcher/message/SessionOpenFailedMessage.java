/*
 * Tells the other side that opening a session failed. It carries the failure as a
 * SerializedFailure, which is encoded through the shared codec table.
 */
package com.torronix.enterprise.testdistribution.agent.launcher.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SerializedFailure;

/**
 * The agent could not open the session.
 */
public final class SessionOpenFailedMessage implements LauncherMessage {

    /**
     * Writes the single failure field with codecs.writeObject and casts the decoded object back to
     * SerializedFailure. A table entry for any other type would fail that cast.
     */
    public static final Codec<SessionOpenFailedMessage> INSTANCE = Codec.of(SessionOpenFailedMessage.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.failure);
    }, (codecs, input) -> new SessionOpenFailedMessage((SerializedFailure) codecs.readObject(input)));

    private final SerializedFailure failure;

    private SessionOpenFailedMessage(SerializedFailure failure) {
        this.failure = failure;
    }

    public static SessionOpenFailedMessage create(SerializedFailure failure) {
        return new SessionOpenFailedMessage(failure);
    }

    public SerializedFailure getFailure() {
        return failure;
    }

    @Override
    public String toString() {
        return "SessionOpenFailedMessage{" + failure + "}";
    }
}
