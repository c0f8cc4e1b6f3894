/*
 * Ties an InputFilesProvider to the broker connection lifecycle. On each connect, the provider's
 * message handler is added as a listener on that connection's message channel. An error or an
 * unexpected disconnect cancels every pending transfer. After close, later disconnects count as
 * expected and cancel nothing, while close itself closes the provider.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testacceleration.client.connector.BrokerConnection;
import com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionListener;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage;
import com.torronix.enterprise.testdistribution.common.client.websocket.IncomingMessageListener;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InputFilesConnection implements BrokerConnectionListener, AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(InputFilesConnection.class);

    private final AtomicBoolean closed = new AtomicBoolean();
    private final InputFilesProvider inputFilesProvider;

    InputFilesConnection(InputFilesProvider inputFilesProvider) {
        this.inputFilesProvider = inputFilesProvider;
    }

    InputFilesProvider getInputFilesProvider() {
        return inputFilesProvider;
    }

    @Override
    public void onConnected(BrokerConnection brokerConnection, long failedAttempts) {
        // This runs on every connect, so after a reconnect the handler is registered on the
        // channel the new connection returns.
        brokerConnection.getMessageChannel().addListener((IncomingMessageListener<BrokerMessage> & Serializable) inputFilesProvider::handleMessage);
    }

    @Override
    public void onError(Throwable cause) {
        onDisconnected();
    }

    @Override
    public void onDisconnected() {
        // The flag tells an unexpected drop apart from one that follows close, which has already
        // shut the provider down.
        if (!closed.get()) {
            LOGGER.debug("Cancelling pending input file transfers on unexpected broker disconnect");
            inputFilesProvider.cancelAll();
        }
    }

    @Override
    public void close() {
        closed.set(true);
        inputFilesProvider.close();
    }

}
