/*
 * Opens a WebSocket connection through the client and shares it among logical channels, each
 * identified by a ChannelId. Every binary frame carries a channel id written by the protocol
 * registry, followed by the message encoded by that channel's codec. connect builds one
 * ConnectionHandler per attempt and maps the client's outcome to a ConnectResult: success, a
 * failure holding the rejected handshake's status and body, or an exceptional completion. Once
 * connected, the handler hands the listener a ConnectionInfo that creates channel endpoints. It
 * also routes incoming frames to those endpoints by channel id, and passes errors and disconnects
 * on to the listener. The handler's channel map and closed flag are shared by the ConnectionInfo,
 * every endpoint and the handler's own callbacks.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.testdistribution.common.protocol.ChannelId;
import com.torronix.enterprise.testdistribution.common.protocol.CodecBuilder;
import com.torronix.enterprise.testdistribution.common.protocol.MessageCodec;
import com.torronix.enterprise.testdistribution.common.protocol.ProtocolRegistry;
import com.torronix.enterprise.testdistribution.common.protocol.ProtocolVersion;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.ClientHandler;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.Connection;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.HandshakeRejectedEvent;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.UpgradeRequestConfig;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.WebSocketClient;
import com.torronix.enterprise.testdistribution.common.client.websocket.heartbeat.PingSettings;
import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.enterprise.java.functional.Result;
import com.torronix.enterprise.util.pool.ObjectPools;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.ByteBufferInput;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.util.Pool;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.CodecException;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.WebSocketClientHandshakeException;

import java.io.Serializable;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class WebSocketConnector implements Connector<ClientListener> {

    private final WebSocketClient client;
    private final PingSettings pingConfig;
    private final WebSocketLogger logger;
    private final ConnectionOptions options;

    public WebSocketConnector(WebSocketClient client, PingSettings pingConfig, WebSocketLogger logger, ConnectionOptions options) {
        this.client = client;
        this.pingConfig = pingConfig;
        this.logger = logger;
        this.options = options;
    }

    @Override
    public CompletableFuture<ConnectResult> connect(ClientListener listener) {
        // A fresh handler for each attempt keeps the recorded handshake failure and the channel
        // map from leaking between retries.
        ConnectionHandler handler = new ConnectionHandler(logger, listener);
        return client.connect(options.getUri(), handler, pingConfig, logger, (Consumer<UpgradeRequestConfig> & Serializable) this::configureRequest)
            .handle((BiFunction<Void, Throwable, ConnectResult> & Serializable) (__, cause) -> {
                if (cause == null) {
                    return ConnectResult.success();
                }
                cause = ThrowableUtils.unwrapCompletion(cause);
                // A rejected handshake is reported to the handler through setFailure
                if (cause instanceof WebSocketClientHandshakeException && handler.failure != null && handler.failure.isValue()) {
                    HandshakeRejectedEvent d1 = handler.failure.getValue();
                    return ConnectResult.failure(new ClientConnection(d1.getStatusCode(), d1.getMimeType(), d1.getCharset(), d1.getBody()));
                }
                // Any other failure, or a handshake exception with no recorded rejection event,
                // propagates unchanged apart from the unwrapping.
                throw new CompletionException(cause);
            });
    }

    @Override
    public boolean isOpen() {
        return !client.isClosed();
    }

    @Override
    public URI getUri() {
        return options.getUri();
    }

    /**
     * Applies the handshake timeout to the upgrade request and lets the header provider add each
     * header through request.header.
     */
    private void configureRequest(UpgradeRequestConfig request) {
        request.timeout(options.getHandshakeTimeout());
        options.getHeaderProvider().addHeaders((BiConsumer<String, String> & Serializable) request::header);
    }

    private static class ConnectionHandler implements ClientHandler {

        /**
         * A zero-length buffer that is placed in the input after each frame, so the input no
         * longer references the frame's buffer.
         */
        private static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0);

        private static final ProtocolRegistry codec = ProtocolRegistry.forVersion(ProtocolVersion.V2);

        /**
         * Holds one endpoint per channel id for the life of this connection. Entries are added by
         * openChannel and are never removed here.
         */
        private final ConcurrentMap<ChannelId, ChannelEndpoint<?>> channels;
        private final AtomicBoolean closed;
        /**
         * A single input instance reused for every incoming frame; onBinary resets its buffer for
         * each one.
         */
        private final ByteBufferInput input;
        private final Pool<Output> outputPool;
        private final WebSocketLogger logger;
        private final ClientListener listener;

        /**
         * Set by onFailure and read in connect's handle step to tell a rejected handshake apart
         * from other failures.
         */
        private Result<HandshakeRejectedEvent, Throwable> failure;

        ConnectionHandler(WebSocketLogger logger, ClientListener listener) {
            this.channels = new ConcurrentHashMap<>();
            this.closed = new AtomicBoolean();
            this.input = new ByteBufferInput();
            // Keeps up to 16 reusable 8192-byte outputs. When an output is returned, its stream is
            // set to null so it does not keep a finished send's stream.
            this.outputPool = ObjectPools.create(16, true, (Supplier<Output> & Serializable) () -> new Output(8192), (Consumer<Output> & Serializable) output -> output.setOutputStream(null));
            this.logger = logger;
            this.listener = listener;
        }

        @Override
        public void onFailure(Result<HandshakeRejectedEvent, Throwable> failure) {
            this.failure = failure;
        }

        @Override
        public void onConnected(Connection connection) {
            listener.onConnected(new ConnectionInfo() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> WebSocketChannel<T> openChannel(ChannelId channelId, Supplier<CodecBuilder<T>> protocolProvider) {
                    // The first call for an id creates the endpoint; later calls return that same
                    // endpoint and ignore their protocolProvider. The cast is unchecked, so all
                    // callers must use the same message type for an id.
                    return (WebSocketChannel<T>) channels.computeIfAbsent(channelId, (Function<ChannelId, ChannelEndpoint<?>> & Serializable) key -> {
                        return new ChannelEndpoint<>(channelId, connection, protocolProvider);
                    });
                }

                public boolean isConnected() {
                    return connection.isActive();
                }

                @Override
                public void close() {
                    // compareAndSet makes the connection close at most once. Since onDisconnected
                    // also sets the flag, calling close after a disconnect does nothing.
                    if (closed.compareAndSet(false, true)) {
                        if (isConnected()) {
                            connection.close();
                        }
                    }
                }
            });
        }

        @Override
        public void onBinary(Supplier<ByteBuffer> content) {
            // Reads the channel id first; the matching endpoint then decodes the rest of the same
            // input. A frame for an id with no endpoint is logged and dropped.
            input.setBuffer(content.get());
            try {
                ChannelId channelId = codec.readChannelId(input);
                ChannelEndpoint<?> channelEndpoint = channels.get(channelId);
                if (channelEndpoint == null) {
                    logger.logUnknownChannel(channelId);
                } else {
                    channelEndpoint.dispatchIncoming(input);
                }
            } finally {
                input.setBuffer(EMPTY_BUFFER);
            }
        }

        @Override
        public void onError(Throwable cause) {
            // Codec failures reach the listener wrapped in WebSocketException, while every other
            // error is passed on as it is.
            if (cause instanceof CodecException) {
                listener.onError(new WebSocketException(cause));
            } else {
                listener.onError(cause);
            }
        }

        @Override
        public void onClose(int statusCode, String reason) {
            logger.logClose(statusCode, reason);
        }

        @Override
        public void onDisconnected() {
            // Marks the connection closed before notifying the listener, so later send failures
            // are logged as expected rather than as errors.
            closed.set(true);
            listener.onDisconnected();
        }

        private class ChannelEndpoint<T> implements WebSocketChannel<T> {

            /**
             * A copy-on-write list lets a listener remove itself while messages are being
             * dispatched, as CommandQuery does in its finally block. The ongoing dispatch still
             * uses the earlier snapshot.
             */
            private final List<IncomingMessageListener<? super T>> listeners;
            private final ChannelId channelId;
            private final Connection connection;
            private final Supplier<CodecBuilder<T>> protocolSupplier;

            private ChannelEndpoint(ChannelId channelId, Connection connection, Supplier<CodecBuilder<T>> protocolSupplier) {
                this.listeners = new CopyOnWriteArrayList<>();
                this.channelId = channelId;
                this.connection = connection;
                this.protocolSupplier = protocolSupplier;
            }

            @Override
            public void addListener(IncomingMessageListener<? super T> listener) {
                listeners.add(listener);
            }

            @Override
            public void removeListener(IncomingMessageListener<? super T> listener) {
                listeners.remove(listener);
            }

            @Override
            public CompletableFuture<Void> send(T message) {
                try {
                    logger.logSend(channelId, message);
                    if (connection.isActive()) {
                        // The producer borrows a pooled output, points it at the connection's
                        // stream, writes the channel id and then the encoded message, and flushes.
                        // The output goes back to the pool afterwards.
                        return connection.sendBinary((Connection.MessageProducer & Serializable) stream ->
                            ObjectPools.withPooled(outputPool, (Consumer<Output> & Serializable) output -> {
                                output.setOutputStream(stream);
                                codec.writeChannelId(channelId, output);
                                protocol().encode(message, output);
                                output.flush();
                            }));
                    } else {
                        logger.logDroppedSend(channelId, message);
                        // Sending on an inactive connection does not throw; it returns an already
                        // failed future after logging the dropped message.
                        return ThrowableUtils.failedFuture(new ClosedChannelException());
                    }
                } catch (Exception e) {
                    // If the connection is active and close has not been called, the failure is
                    // logged as an error; otherwise it is logged quietly as an expected side
                    // effect of disconnecting.
                    boolean shouldBeConnected = connection.isActive() && !closed.get();
                    logger.logSendFailure(channelId, message, shouldBeConnected, e);
                    return ThrowableUtils.failedFuture(e);
                }
            }

            @Override
            public void close() {
                // Only flushes pending writes. The endpoint stays in the channel map and the
                // shared connection stays open.
                if (connection.isActive()) {
                    connection.flush();
                }
            }

            private void dispatchIncoming(Input input) {
                T message = protocol().decode(input);
                logger.logReceived(channelId, message);
                // If a listener throws, the exception stops the remaining listeners and propagates
                // out of onBinary.
                listeners.forEach((Consumer<IncomingMessageListener<? super T>> & Serializable) listener -> listener.onIncomingMessage(message));
            }

            @SuppressWarnings("unchecked")
            private MessageCodec<T> protocol() {
                // The supplier is asked for the codec on every send and every decode, and the
                // result is not cached.
                return (MessageCodec<T>) protocolSupplier.get();
            }
        }
    }
}
