package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.testdistribution.common.protocol.ChannelId;
import com.torronix.enterprise.testdistribution.common.protocol.CodecBuilder;

import java.util.function.Supplier;

/**
 * An open connection to the broker, carrying channels.
 */
public interface ConnectionInfo {

    /**
     * The channel of that id, opened on first use with the codec the supplier gives.
     */
    <T> WebSocketChannel<T> openChannel(ChannelId channelId, Supplier<CodecBuilder<T>> protocolProvider);

    boolean isConnected();

    void close();
}
