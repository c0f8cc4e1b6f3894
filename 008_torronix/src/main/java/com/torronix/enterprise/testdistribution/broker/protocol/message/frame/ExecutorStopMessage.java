/*
 * Names one executor of a subscription to stop, by an executor id string, the same kind of id that
 * ExecutorStartMessage carries.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * The broker takes an executor back from a subscription.
 */
public final class ExecutorStopMessage implements BrokerResponseMessage {

    /**
     * Writes the subscription id, then the executor id, through the shared table, and the decoder
     * casts them back in that order. A new field must go in the same position in both lambdas.
     */
    public static final Codec<ExecutorStopMessage> INSTANCE = Codec.of(ExecutorStopMessage.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.subscriptionId);
        codecs.writeObject(output, message.executorId);
    }, (codecs, input) -> new ExecutorStopMessage((SubscriptionId) codecs.readObject(input), (String) codecs.readObject(input)));

    private final SubscriptionId subscriptionId;
    private final String executorId;

    private ExecutorStopMessage(SubscriptionId subscriptionId, String executorId) {
        this.subscriptionId = subscriptionId;
        this.executorId = executorId;
    }

    public static ExecutorStopMessage of(SubscriptionId subscriptionId, String executorId) {
        return new ExecutorStopMessage(subscriptionId, executorId);
    }

    @Override
    public SubscriptionId getSubscriptionId() {
        return subscriptionId;
    }

    public String getExecutorId() {
        return executorId;
    }

    @Override
    public String toString() {
        return "ExecutorStopMessage{" + subscriptionId + ", executor=" + executorId + "}";
    }
}
