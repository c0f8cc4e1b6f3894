/*
 * Tells the client that the test JVM ended on its own and why; the reason string is its only
 * field.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

/**
 * The test JVM ended on its own, for the given reason.
 */
public final class JvmTerminationMessage implements LauncherMessage {

    public static final Codec<JvmTerminationMessage> INSTANCE = Codec.of(JvmTerminationMessage.class, (codecs, output, message) -> {
        // The reason goes through the shared codecs object rather than writeString, and the
        // decoder casts the result to String, so a value of another type fails decoding with
        // ClassCastException.
        codecs.writeObject(output, message.reason);
    }, (codecs, input) -> new JvmTerminationMessage((String) codecs.readObject(input)));

    private final String reason;

    private JvmTerminationMessage(String reason) {
        this.reason = reason;
    }

    public static JvmTerminationMessage create(String reason) {
        return new JvmTerminationMessage(reason);
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "JvmTerminationMessage{" + reason + "}";
    }
}
