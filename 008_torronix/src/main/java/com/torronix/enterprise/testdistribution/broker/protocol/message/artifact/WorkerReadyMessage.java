/*
 * Signals that a worker is ready, using a message that has no fields.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.artifact;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * The agent's test worker is up and waits for the session.
 */
public final class WorkerReadyMessage implements BrokerMessage {

    /**
     * Nothing is written for this message and decoding returns a fresh instance, so every instance
     * is interchangeable.
     */
    public static final Codec<WorkerReadyMessage> INSTANCE = Codec.of(WorkerReadyMessage.class, (codecs, output, message) -> {
    }, (codecs, input) -> new WorkerReadyMessage());

    private WorkerReadyMessage() {
    }

    public static WorkerReadyMessage create() {
        return new WorkerReadyMessage();
    }

    @Override
    public String toString() {
        return "WorkerReadyMessage";
    }
}
