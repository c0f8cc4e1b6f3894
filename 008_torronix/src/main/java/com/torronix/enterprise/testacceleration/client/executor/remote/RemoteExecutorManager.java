/*
 * Drives one subscription's remote executors over the broker connection. A single state goes from
 * DISCONNECTED to CONNECTED on connect and back on disconnect, and moves to CANCELLED on cancel,
 * after which both transitions fail. While connected, it listens on the message channel and keeps
 * only response messages for its own subscription id. Those complete the initial agent estimation
 * and create or stop executors. Connection and upload errors fail the provider listener and every
 * executor. The constructor registers both the input-file subscription and the broker listener, so
 * the instance is live once built.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testacceleration.client.connector.BrokerConnection;
import com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionListener;
import com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionRegistry;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorHandle;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider.ExecutorProviderListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorsRequest;
import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.AgentEstimationMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerResponseMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.ExecutorStartMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.ExecutorStopMessage;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectionInfo;
import com.torronix.enterprise.testdistribution.common.client.websocket.IncomingMessageListener;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;

import java.io.Serializable;
import java.time.Clock;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

final class RemoteExecutorManager implements BrokerConnectionListener, ExecutorHandle, InputFilesProvider.UploadErrorHandler, IncomingMessageListener {

    private final AtomicReference<ConnectionState> state = new AtomicReference<>(ConnectionState.DISCONNECTED);
    private final BrokerConnectionRegistry brokerConnectionListenerRegistry;
    private final ExecutorsRequest executorsRequest;

    private final ExecutorRegistry executors;
    private final ExecutorProviderListener providerListener;
    private final InputFilesProvider inputFilesProvider;
    private final ExecutorScheduler executorScheduler;
    private final ExecutorFactory executorFactory;
    private final CompletableFuture<AgentEstimationMessage> initialAgentEstimation;

    /**
     * Set on each connect and not cleared on disconnect; volatile so message-handling threads see
     * the latest one. Before the first connect it is null, and the accessors below throw.
     */
    private volatile BrokerConnection brokerConnection;

    RemoteExecutorManager(Clock clock,
                          BrokerConnectionRegistry brokerConnectionListenerRegistry,
                          InputFilesProvider inputFilesProvider,
                          ExecutorsRequest executorsRequest,
                          int requestedExecutors,
                          ExecutorFactory executorFactory,
                          ExecutorListener executorListener,
                          ExecutorProviderListener providerListener,
                          CompletableFuture<AgentEstimationMessage> initialAgentEstimation) {
        this.brokerConnectionListenerRegistry = brokerConnectionListenerRegistry;
        this.inputFilesProvider = inputFilesProvider;
        this.executorsRequest = executorsRequest;
        this.executorFactory = executorFactory;
        this.executors = new ExecutorRegistry(clock, executorListener);
        this.providerListener = providerListener;

        // The scheduler reaches the channel through a supplier, so it always uses the current
        // connection.
        this.executorScheduler = new ExecutorScheduler(
            executorsRequest,
            requestedExecutors,
            inputFilesProvider.getEmptyFileHash(),
            (Supplier<WebSocketChannel<BrokerMessage>> & Serializable) this::getMessageChannel
        );

        this.initialAgentEstimation = initialAgentEstimation;

        // This instance is its own upload error handler, so one failed upload fails every
        // executor.
        inputFilesProvider.registerSubscription(getSubscriptionId(), executorFactory.getSpec().getRequiredFiles(), executorListener, this);
        brokerConnectionListenerRegistry.register(this);
    }

    SubscriptionId getSubscriptionId() {
        return executorsRequest.getSubscription().getId();
    }

    @Override
    public boolean isActive() {
        return state.get() == ConnectionState.CONNECTED;
    }

    @Override
    public synchronized void onConnected(BrokerConnection brokerConnection, long failedConnectionNumber) {
        // compareAndSet keeps a repeated connect, or a connect after cancel, from adding the
        // listener twice or restarting the scheduler.
        if (state.compareAndSet(ConnectionState.DISCONNECTED, ConnectionState.CONNECTED)) {
            this.brokerConnection = brokerConnection;
            brokerConnection.getMessageChannel().addListener(this);
            executorScheduler.start();
        }
    }

    @Override
    public void onError(Throwable cause) {
        failAll(cause);
    }

    @Override
    public void onUploadError(Throwable cause) {
        failAll(cause);
    }

    private void failAll(Throwable cause) {
        providerListener.onError(cause);
        executors.forEach((Consumer<RemoteExecutor> & Serializable) executor -> executor.terminateWith(cause));
    }

    @Override
    public void onDisconnected() {
        // Only a live connection is torn down; after cancel the state is CANCELLED and nothing
        // happens. Executors are stopped but stay in the registry.
        if (state.compareAndSet(ConnectionState.CONNECTED, ConnectionState.DISCONNECTED)) {
            executorScheduler.stop();
            executors.forEach((Consumer<RemoteExecutor> & Serializable) RemoteExecutor::stop);
        }
    }

    /**
     * Cancel all executors started by this provider.
     */
    @Override
    public synchronized void cancel() {
        // getAndSet makes the body run once, whatever state it replaces.
        if (state.getAndSet(ConnectionState.CANCELLED) != ConnectionState.CANCELLED) {
            brokerConnectionListenerRegistry.unregister(this);
            BrokerConnection connection = this.brokerConnection;
            // If no connection was ever made, there is no listener to remove and the scheduler is
            // left alone, but executors and the file subscription are still released.
            if (connection != null) {
                connection.getMessageChannel().removeListener(this);
                executorScheduler.shutdown();
            }
            executors.forEach((Consumer<RemoteExecutor> & Serializable) RemoteExecutor::cancel);
            inputFilesProvider.removeListener(getSubscriptionId());
        }
    }

    // Called from our own listener
    public void handleBrokerMessage(BrokerMessage message) {
        if (message instanceof BrokerResponseMessage) {
            BrokerResponseMessage brokerResponseMessage = (BrokerResponseMessage) message;
            // Messages for other subscriptions share the channel and are dropped.
            if (getSubscriptionId().equals(brokerResponseMessage.getSubscriptionId())) {
                dispatchMessage(brokerResponseMessage);
            }
        }
    }

    private void dispatchMessage(BrokerResponseMessage message) {
        if (message instanceof AgentEstimationMessage) {
            // Only the first estimation is kept, and later ones are ignored.
            if (!initialAgentEstimation.isDone()) {
                initialAgentEstimation.complete((AgentEstimationMessage) message);
            }
        } else if (message instanceof ExecutorStartMessage) {
            handleExecutorStart((ExecutorStartMessage) message);
        } else if (message instanceof ExecutorStopMessage) {
            handleExecutorStop((ExecutorStopMessage) message);
        }
    }

    private void handleExecutorStart(ExecutorStartMessage startMessage) {
        // Fails with NullPointerException if no connection has been made, since connection details
        // come from the current broker connection.
        RemoteExecutor remoteExecutor = executorFactory.create(getConnectionDetails(), startMessage, executors, executorScheduler);
        executors.add(remoteExecutor);
    }

    private void handleExecutorStop(ExecutorStopMessage stopMessage) {
        // A stop for an unknown executor id is ignored.
        RemoteExecutor executor = executors.remove(stopMessage.getExecutorId());
        if (executor != null) {
            executor.stop();
        }
    }

    private ConnectionInfo getConnectionDetails() {
        return Objects.requireNonNull(brokerConnection).getConnectionDetails();
    }

    private WebSocketChannel<BrokerMessage> getMessageChannel() {
        return Objects.requireNonNull(brokerConnection).getMessageChannel();
    }

    @Override
    public void onIncomingMessage(Object message) {
        // A message that is not a BrokerMessage fails this cast with ClassCastException.
        handleBrokerMessage((BrokerMessage) message);
    }

    private enum ConnectionState {
        DISCONNECTED,
        CONNECTED,
        CANCELLED
    }
}
