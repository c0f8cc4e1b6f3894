package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * A launcher message the client sends to the agent.
 */
public interface BrokerOutboundMessage extends LauncherMessage {
}
