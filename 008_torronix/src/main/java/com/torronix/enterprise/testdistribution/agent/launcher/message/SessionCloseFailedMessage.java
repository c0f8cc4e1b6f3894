/*
 * Tells the other side that closing a session failed. It carries the failure as a
 * SerializedFailure, which goes through the shared codec table when the message is encoded.
 */
package com.torronix.enterprise.testdistribution.agent.launcher.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SerializedFailure;

/**
 * The agent could not close the session cleanly.
 */
public final class SessionCloseFailedMessage implements LauncherMessage {

    /**
     * Writes the failure through codecs.writeObject and casts it back on decode. The failure is
     * the only field, so the encoded form holds just that one object.
     */
    public static final Codec<SessionCloseFailedMessage> INSTANCE = Codec.of(SessionCloseFailedMessage.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.failure);
    }, (codecs, input) -> new SessionCloseFailedMessage((SerializedFailure) codecs.readObject(input)));

    private final SerializedFailure failure;

    private SessionCloseFailedMessage(SerializedFailure failure) {
        this.failure = failure;
    }

    public static SessionCloseFailedMessage create(SerializedFailure failure) {
        return new SessionCloseFailedMessage(failure);
    }

    public SerializedFailure getFailure() {
        return failure;
    }

    @Override
    public String toString() {
        return "SessionCloseFailedMessage{" + failure + "}";
    }
}
