package com.torronix.enterprise.testacceleration.client.connector;

import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectionInfo;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;

/**
 * A connection of the build to the broker: its message channel (channel 0, the broker's frames) and
 * the connection itself, on which agent channels are opened.
 */
public interface BrokerConnection {

    WebSocketChannel<BrokerMessage> getMessageChannel();

    ConnectionInfo getConnectionDetails();

}
