/*
 * Reports an agent count for one subscription. It is a broker response, keyed by its subscription
 * id.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * The broker's estimate of how many agents it can give a subscription.
 */
public final class AgentEstimationMessage implements BrokerResponseMessage {

    /**
     * Both fields go through the shared object table. The count is boxed to an Integer when
     * written and cast back when read, so the table must hold an Integer codec. Decoding reads the
     * subscription id first and the count second, matching the write order.
     */
    public static final Codec<AgentEstimationMessage> INSTANCE = Codec.of(AgentEstimationMessage.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.subscriptionId);
        codecs.writeObject(output, message.agentCount);
    }, (codecs, input) -> new AgentEstimationMessage((SubscriptionId) codecs.readObject(input), (Integer) codecs.readObject(input)));

    private final SubscriptionId subscriptionId;
    /**
     * Stored as a primitive int, so the decoded Integer is unboxed once, at construction.
     */
    private final int agentCount;

    private AgentEstimationMessage(SubscriptionId subscriptionId, int agentCount) {
        this.subscriptionId = subscriptionId;
        this.agentCount = agentCount;
    }

    public static AgentEstimationMessage of(SubscriptionId subscriptionId, int agentCount) {
        return new AgentEstimationMessage(subscriptionId, agentCount);
    }

    @Override
    public SubscriptionId getSubscriptionId() {
        return subscriptionId;
    }

    public int getAgentCount() {
        return agentCount;
    }

    @Override
    public String toString() {
        return "AgentEstimationMessage{" + subscriptionId + ", agents=" + agentCount + "}";
    }
}
