package com.torronix.enterprise.testacceleration.client.connector;

import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.transfer.MessageRegistry;
import com.torronix.enterprise.testdistribution.common.client.websocket.ClientListener;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectionInfo;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;
import com.torronix.enterprise.testdistribution.common.protocol.ProtocolVersion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins the web socket connection to the broker to the listeners that need it: each is told of the
 * connection, also one registered after it came, and of its end.
 */
public final class BrokerConnectionRegistry implements ClientListener {

    private final List<BrokerConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile BrokerConnection connection;

    public synchronized void register(BrokerConnectionListener listener) {
        listeners.add(listener);
        BrokerConnection current = connection;
        if (current != null) {
            listener.onConnected(current, 0);
        }
    }

    public void unregister(BrokerConnectionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void onConnected(ConnectionInfo connectionInfo) {
        WebSocketChannel<BrokerMessage> messageChannel = connectionInfo.openChannel(MessageRegistry.ZERO, () -> MessageRegistry.frameCodec(ProtocolVersion.V2));
        BrokerConnection current = new BrokerConnection() {
            @Override
            public WebSocketChannel<BrokerMessage> getMessageChannel() {
                return messageChannel;
            }

            @Override
            public ConnectionInfo getConnectionDetails() {
                return connectionInfo;
            }
        };
        connection = current;
        listeners.forEach(listener -> listener.onConnected(current, 0));
    }

    @Override
    public void onDisconnected() {
        connection = null;
        listeners.forEach(BrokerConnectionListener::onDisconnected);
    }

    @Override
    public void onError(Throwable cause) {
        listeners.forEach(listener -> listener.onError(cause));
    }

}
