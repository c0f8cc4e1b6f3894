package com.torronix.enterprise.testdistribution.broker.protocol.message.artifact;

/**
 * A message between a client and one agent, on the agent's channel through the broker.
 */
public interface BrokerMessage {
}
