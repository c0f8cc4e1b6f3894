/*
 * Announces an executor to one subscription, giving its id, the channel to reach it on and the
 * agent's name. All four fields are written through the shared object table and read back in the
 * same order.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.protocol.ChannelId;
import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * The broker gives a subscription an executor: an agent, reached on its own channel.
 */
public final class ExecutorStartMessage implements BrokerResponseMessage {

    /**
     * The write order is subscription id, executor id, channel, agent name, and it must match the
     * order of the casts in the decoder. Swapping the two String fields on only one side would
     * still decode without error but mix them up, because both fields are Strings.
     */
    public static final Codec<ExecutorStartMessage> INSTANCE = Codec.of(ExecutorStartMessage.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.subscriptionId);
        codecs.writeObject(output, message.executorId);
        codecs.writeObject(output, message.channelId);
        codecs.writeObject(output, message.agentName);
    }, (codecs, input) -> new ExecutorStartMessage((SubscriptionId) codecs.readObject(input), (String) codecs.readObject(input), (ChannelId) codecs.readObject(input), (String) codecs.readObject(input)));

    private final SubscriptionId subscriptionId;
    private final String executorId;
    private final ChannelId channelId;
    /**
     * Carried for display only within this class; toString prints it.
     */
    private final String agentName;

    private ExecutorStartMessage(SubscriptionId subscriptionId, String executorId, ChannelId channelId, String agentName) {
        this.subscriptionId = subscriptionId;
        this.executorId = executorId;
        this.channelId = channelId;
        this.agentName = agentName;
    }

    public static ExecutorStartMessage of(SubscriptionId subscriptionId, String executorId, ChannelId channelId, String agentName) {
        return new ExecutorStartMessage(subscriptionId, executorId, channelId, agentName);
    }

    @Override
    public SubscriptionId getSubscriptionId() {
        return subscriptionId;
    }

    public String getExecutorId() {
        return executorId;
    }

    public ChannelId getChannelId() {
        return channelId;
    }

    public String getAgentName() {
        return agentName;
    }

    @Override
    public String toString() {
        return "ExecutorStartMessage{" + subscriptionId + ", executor=" + executorId + ", " + channelId + ", agent=" + agentName + "}";
    }
}
