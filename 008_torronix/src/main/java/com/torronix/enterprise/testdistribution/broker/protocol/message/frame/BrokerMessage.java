package com.torronix.enterprise.testdistribution.broker.protocol.message.frame;

/**
 * A message between a client and the broker on the broker's channel.
 */
public interface BrokerMessage {
}
