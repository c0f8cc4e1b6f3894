package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;

/**
 * A message of the broker for one subscription.
 */
public interface BrokerResponseMessage extends BrokerMessage {

    SubscriptionId getSubscriptionId();
}
