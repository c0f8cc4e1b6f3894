/*
 * Reports a failed remote debugging attempt with one serialized failure, which the codec hands to
 * the shared codecs object on write and casts back to SerializedFailure on read.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SerializedFailure;

/**
 * Remote debugging failed on the agent.
 */
public final class JdwpFailureMessage implements LauncherMessage {

    /**
     * If the decoded object has another type, the cast throws ClassCastException during decoding.
     */
    public static final Codec<JdwpFailureMessage> INSTANCE = Codec.of(JdwpFailureMessage.class, (codecs, output, message) -> codecs.writeObject(output, message.failure),
        (codecs, input) -> new JdwpFailureMessage((SerializedFailure) codecs.readObject(input)));

    private final SerializedFailure failure;

    private JdwpFailureMessage(SerializedFailure failure) {
        this.failure = failure;
    }

    public static JdwpFailureMessage create(SerializedFailure failure) {
        return new JdwpFailureMessage(failure);
    }

    public SerializedFailure getFailure() {
        return failure;
    }

}
