/*
 * Joins the build's broker connection to the listeners that need it. connect starts an attempt
 * through the connector; a failed or refused attempt reaches listeners as onError. When the
 * connector reports a connection, onConnected opens channel 0, keeps the result and tells every
 * listener. onDisconnected clears it, tells listeners, and connects again with the same connector
 * until close() is called.
 */
package com.torronix.enterprise.testacceleration.client.connector;

import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.enterprise.java.functional.Result;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.transfer.MessageRegistry;
import com.torronix.enterprise.testdistribution.common.client.websocket.ClientConnection;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectResult;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectionException;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectionInfo;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectionListener;
import com.torronix.enterprise.testdistribution.common.client.websocket.Connector;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;
import com.torronix.enterprise.testdistribution.common.protocol.ProtocolVersion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Joins the web socket connection to the broker to the listeners that need it: each is told of the
 * connection, also one registered after it came, and of its end. It connects through its connector,
 * again after each disconnect until closed; a connection that could not be made (given up, refused)
 * is an error.
 */
public final class BrokerConnectionRegistry implements ConnectionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BrokerConnectionRegistry.class);

    /**
     * A copy-on-write list, so each forEach below walks a snapshot while other threads register or
     * unregister.
     */
    private final List<BrokerConnectionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null whenever no connection is up, so register hands out only a live connection.
     */
    private volatile BrokerConnection connection;
    private volatile Connector<ConnectionListener> connector;
    /**
     * Read only by onDisconnected. Setting it stops further reconnects but leaves a current
     * connection open.
     */
    private volatile boolean closed;

    public void connect(Connector<ConnectionListener> connector) {
        this.connector = connector;
        connector.connect(this).whenComplete((result, failure) -> {
            // The null check on failure comes first because result is null when the future failed;
            // the order keeps result.getStatus() from being called on null.
            if (failure != null || result.getStatus() != ConnectResult.Status.SUCCESS) {
                onError(failure != null ? ThrowableUtils.unwrapCompletion(failure)
                    : new ConnectionException("The test distribution broker at " + connector.getUri() + " refused the connection: " + result.getClientConnection(), null));
            }
        });
    }

    public void close() {
        closed = true;
    }

    /**
     * Shares a lock with onConnected, so the list and the current connection are seen together. A
     * listener added while a connection is up is told of it at once, with 0 failed attempts.
     */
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
        // Channel 0 carries the broker's frames, decoded with the protocol V2 frame codec. It is
        // opened once for each connection.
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
        // Set before listeners are told, so a listener that calls register again during its
        // callback already sees this connection.
        connection = current;
        // Always passes 0 as the number of failed attempts.
        listeners.forEach(listener -> listener.onConnected(current, 0));
    }

    /**
     * Clears the connection before telling listeners, then reconnects with the last connector
     * unless close() was called.
     */
    @Override
    public void onDisconnected() {
        connection = null;
        listeners.forEach(BrokerConnectionListener::onDisconnected);
        if (!closed) {
            connect(connector);
        }
    }

    @Override
    public void onConnectionAttemptFailed(int attempt, Result<ClientConnection, Throwable> failure) {
        // The failure is either a client connection or an error, and it is logged as whichever the
        // Result holds.
        LOGGER.warn("Connection attempt {} to the test distribution broker at {} failed: {}", attempt, connector.getUri(), failure.isValue() ? failure.getValue() : failure.getError().toString());
    }

    @Override
    public void onError(Throwable cause) {
        listeners.forEach(listener -> listener.onError(cause));
    }

}
