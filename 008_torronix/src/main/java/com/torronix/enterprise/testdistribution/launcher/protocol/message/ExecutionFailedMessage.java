/*
 * Reports that a partition did not complete and whether the client may run it elsewhere; both
 * fields go through the shared codecs object.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * The partition could not run to its end; a recoverable failure lets the client run it elsewhere.
 */
public final class ExecutionFailedMessage implements LauncherMessage {

    public static final Codec<ExecutionFailedMessage> INSTANCE = Codec.of(ExecutionFailedMessage.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.failure);
        // The flag is boxed to Boolean on write; on read it is cast to Boolean and unboxed for the
        // constructor, so a null there would throw NullPointerException.
        codecs.writeObject(output, message.recoverableFailure);
    }, (codecs, input) -> new ExecutionFailedMessage((SerializedFailure) codecs.readObject(input), (Boolean) codecs.readObject(input)));

    private final SerializedFailure failure;
    private final boolean recoverableFailure;

    private ExecutionFailedMessage(SerializedFailure failure, boolean recoverableFailure) {
        this.failure = failure;
        this.recoverableFailure = recoverableFailure;
    }

    public static ExecutionFailedMessage create(SerializedFailure failure, boolean recoverableFailure) {
        return new ExecutionFailedMessage(failure, recoverableFailure);
    }

    public SerializedFailure getFailure() {
        return failure;
    }

    public boolean isRecoverableFailure() {
        return recoverableFailure;
    }

    @Override
    public String toString() {
        // The recoverable marker is appended only when the flag is true.
        return "ExecutionFailedMessage{" + failure + (recoverableFailure ? ", recoverable" : "") + "}";
    }
}
