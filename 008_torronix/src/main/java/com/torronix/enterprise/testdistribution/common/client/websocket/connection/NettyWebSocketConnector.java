/*
 * Opens WebSocket client connections with Netty, optionally through an HTTP proxy and TLS, and
 * reports each connection's lifecycle to a ClientHandler. connect bootstraps a channel on a shared
 * two-thread event loop group. PipelineInitializer lays out optional logging and proxy handlers,
 * TLS, the HTTP codec and aggregator, FrameHandler, HandshakeResponseHandler, Netty's protocol
 * handler and HandshakeHandler. The returned future succeeds only after both the TCP connect and
 * the upgrade handshake succeed; HandshakeHandler then inserts a flush consolidator and the
 * PingHandler and hands the listener a Connection for sending frames. A rejected upgrade is
 * captured as a HandshakeRejectedEvent before Netty raises its handshake exception, so the failure
 * carries the server's status and body.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket.connection;

import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.enterprise.java.functional.Result;
import com.torronix.enterprise.java.http.HttpHeader;
import com.torronix.enterprise.java.proxy.ProxyConfiguration;
import com.torronix.enterprise.java.holder.ValueHolder;
import com.torronix.enterprise.java.holder.ValueHolders;
import com.torronix.enterprise.java.storage.StorageSize;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.ClientHandler;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.Connection;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.HandshakeRejectedEvent;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.PingLogger;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.UpgradeRequestConfig;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.WebSocketClient;
import com.torronix.enterprise.testdistribution.common.client.websocket.heartbeat.PingSettings;
import com.torronix.scan.plugin.internal.resourceusage.capture.ExecutorFactory;
import com.torronix.scan.plugin.internal.dep.io.netty.bootstrap.Bootstrap;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.ByteBuf;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.ByteBufOutputStream;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.ByteBufUtil;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.PooledByteBufAllocator;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.Unpooled;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.Channel;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelFuture;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelHandlerContext;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelInboundHandlerAdapter;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelInitializer;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelOption;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelPipeline;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.EventLoopGroup;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.SimpleChannelInboundHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.group.ChannelGroup;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.group.DefaultChannelGroup;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.nio.NioEventLoopGroup;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.socket.SocketChannel;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.socket.nio.NioSocketChannel;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.DefaultHttpHeaders;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.FullHttpResponse;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpClientCodec;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpHeaderNames;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpHeaders;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpObjectAggregator;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpResponseStatus;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpUtil;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.WebSocketClientHandshakeException;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.WebSocketClientProtocolConfig;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.WebSocketFrame;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.flush.FlushConsolidationHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.proxy.HttpProxyHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.ssl.SslContextBuilder;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.ssl.SslHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.ssl.util.InsecureTrustManagerFactory;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.DefaultThreadFactory;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.Future;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.GenericFutureListener;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.GlobalEventExecutor;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.ScheduledFuture;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.net.ssl.SSLException;

import org.gradle.internal.classpath.Instrumented;

/**
 * Instances come from Builder. One connector can hold many channels at once, all served by the
 * same event loop group and tracked in activeChannels until they go inactive or close() runs.
 */
public class NettyWebSocketConnector implements WebSocketClient {

    /**
     * Two NIO threads serve every channel this connector opens, and each channel is bound to one
     * of them, so a channel's handlers run on a single thread. Shutting this group down is what
     * makes isClosed() return true.
     */
    private final EventLoopGroup eventLoopGroup = new NioEventLoopGroup(
        2,
        new DefaultThreadFactory("develocity-websocket-client")
    );

    /**
     * FrameHandler adds each channel here when it becomes active and removes it when it goes
     * inactive, so close() can shut down connections that are still open. The group's own futures
     * complete on Netty's global executor rather than on a channel's loop.
     */
    private final ChannelGroup activeChannels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    private final boolean insecureTls;
    private final UserAgent userAgent;
    private final Duration connectTimeout;
    private final ProxyConfiguration proxy;
    private final List<HttpHeader> headers;
    private final Clock clock;

    public static Builder builder(
        UserAgent userAgent,
        List<HttpHeader> additionalHeaders,
        Clock clock
    ) {
        return new Builder(userAgent, additionalHeaders, clock);
    }

    private NettyWebSocketConnector(Builder builder) {
        this.insecureTls = builder.insecure;
        this.userAgent = builder.userAgent;
        this.connectTimeout = builder.timeout;
        this.proxy = builder.proxy;
        // Copies the builder's list and wraps it read-only, so changes made to the caller's list
        // after build() do not reach the headers sent by this connector.
        this.headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        this.clock = builder.clock;
    }

    /**
     * The future goes through two stages: the adapted channel future, then handshakeFuture, which
     * HandshakeHandler completes. The method is synchronized together with close(), so a connect
     * cannot bootstrap against a group that close() is shutting down.
     */
    @Override
    public synchronized CompletableFuture<Void> connect(
        URI serverUrl,
        ClientHandler listener,
        PingSettings pingConfig,
        PingLogger pingLogger,
        Consumer<UpgradeRequestConfig> upgradeRequestConfigurer
    ) {
        // Once shutdown has begun, the caller gets an already failed future rather than a thrown
        // exception.
        if (isClosed()) {
            return ThrowableUtils.failedFuture(new RejectedExecutionException("client is closed"));
        }

        CompletableFuture<Void> handshakeFuture = new CompletableFuture<>();
        ChannelFuture channelFuture = bootstrapChannel(
            serverUrl,
            listener,
            handshakeFuture,
            pingConfig,
            pingLogger,
            upgradeRequestConfigurer
        );
        // If the TCP connect fails, thenCompose never reaches handshakeFuture and the connect
        // error is what the caller sees. The handshake is awaited only after the socket is up.
        CompletableFuture<Void> connectFuture = FutureAdapter.toCompletableFuture(channelFuture)
            .thenCompose(__ -> handshakeFuture);
        // When the outcome is a cancellation, it is passed back to the channel future. Calling
        // cancel on a connect that has already finished has no effect.
        connectFuture.whenComplete((__, ex) -> {
            if (ThrowableUtils.isCancellation(ex)) {
                channelFuture.cancel(true);
            }
        });
        return connectFuture;
    }

    /**
     * Runs Bootstrap.connect on a throwaway single thread and blocks in join() until connect()
     * returns its ChannelFuture, which happens before the socket is actually connected. An
     * exception thrown while building the bootstrap reaches the caller wrapped in
     * CompletionException. The executor is shut down in both cases.
     */
    private ChannelFuture bootstrapChannel(
        URI serverUrl,
        ClientHandler listener,
        CompletableFuture<Void> handshakeFuture,
        PingSettings pingConfig,
        PingLogger pingLogger,
        Consumer<UpgradeRequestConfig> upgradeRequestConfigurer
    ) {
        ExecutorService tempExecutor = ExecutorFactory.newSingleThread("develocity-websocket-client-connect");
        try {
            // Each call creates a new PipelineInitializer and PingHandler, so ping counters and
            // handshake futures are never shared between channels. Math.toIntExact throws
            // ArithmeticException for a timeout above Integer.MAX_VALUE milliseconds; the 5 second
            // default becomes 5000.
            return CompletableFuture.supplyAsync(
                () -> new Bootstrap()
                    .group(eventLoopGroup)
                    .channel(NioSocketChannel.class)
                    // pooled allocator, not preferring direct buffers
                    .option(ChannelOption.ALLOCATOR, new PooledByteBufAllocator(false))
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, Math.toIntExact(connectTimeout.toMillis()))
                    .handler(new PipelineInitializer(
                        serverUrl,
                        listener,
                        handshakeFuture,
                        new PingHandler(pingConfig, pingLogger),
                        upgradeRequestConfigurer
                    ))
                    .connect(serverUrl.getHost(), port(serverUrl)),
                tempExecutor
            ).join();
        } finally {
            tempExecutor.shutdownNow();
        }
    }


    private static int port(URI serverUrl) {
        return serverUrl.getPort() == -1 ? (isSecure(serverUrl) ? 443 : 80) : serverUrl.getPort();
    }

    /**
     * The scheme comparison ignores case, so WSS or HTTPS also select TLS. A null scheme matches
     * neither and yields false.
     */
    private static boolean isSecure(URI serverUrl) {
        return "wss".equalsIgnoreCase(serverUrl.getScheme()) || "https".equalsIgnoreCase(serverUrl.getScheme());
    }

    /**
     * Closes all tracked channels and waits for them, then shuts the group down with no quiet
     * period and up to 15 seconds to finish, waiting for that as well. Both waits ignore
     * interrupts, so the calling thread blocks until both steps end.
     */
    @Override
    public synchronized void close() {
        activeChannels.close().awaitUninterruptibly();
        activeChannels.clear();
        eventLoopGroup.shutdownGracefully(0, 15, TimeUnit.SECONDS).syncUninterruptibly();
    }

    /**
     * Returns true from the moment shutdownGracefully starts, not only once it has finished, so
     * connect() is refused while a close() is still in progress.
     */
    @Override
    public boolean isClosed() {
        return eventLoopGroup.isShuttingDown();
    }

    /**
     * Builds a channel's pipeline when Netty registers that channel. It holds the per-connection
     * listener, handshake future and pinger, and reads the connector's TLS, proxy and header
     * settings.
     */
    private class PipelineInitializer extends ChannelInitializer<Channel> {

        private final URI serverUrl;
        private final ClientHandler listener;
        private final CompletableFuture<Void> handshakeFuture;
        private final PingHandler pinger;
        private final Consumer<UpgradeRequestConfig> upgradeConfigurer;

        PipelineInitializer(
            URI serverUrl,
            ClientHandler listener,
            CompletableFuture<Void> handshakeFuture,
            PingHandler webSocketPinger,
            Consumer<UpgradeRequestConfig> upgradeRequestConfigurer
        ) {
            this.serverUrl = serverUrl;
            this.listener = listener;
            this.handshakeFuture = handshakeFuture;
            this.pinger = webSocketPinger;
            this.upgradeConfigurer = upgradeRequestConfigurer;
        }

        /**
         * Order matters here. Handlers nearer the head sit nearer the socket, so the proxy tunnel
         * is set up on the raw connection, TLS runs inside that tunnel, and HTTP decoding sees
         * plaintext. HandshakeHandler later looks up the name websocket-frame-handler to insert
         * the pinger in front of it, so renaming that handler breaks that step.
         */
        protected void configurePipeline(SocketChannel channel) throws Exception {
            ChannelPipeline pipeline = channel.pipeline();

            ClientHandler handler = addEventLogging(pipeline, listener);
            addProxyHandler(pipeline);
            addSslHandler(channel);
            pipeline.addLast(new HttpClientCodec());
            // Merges the HTTP upgrade response into one FullHttpResponse with at most one megabyte
            // of content. HandshakeResponseHandler needs that whole response to read the status
            // and body.
            pipeline.addLast(new HttpObjectAggregator(StorageSize.ofMegabytes(1L).getBytesAsInt()));
            pipeline.addLast("websocket-frame-handler", new FrameHandler(handler, activeChannels));
            // reports a handshake response other than 101 as an event before the protocol handler sees it
            pipeline.addLast(new HandshakeResponseHandler());

            pipeline.addLast(new WebSocketClientProtocolHandler(websocketConfig()));
            // Placed last so it receives the handshake state events, the HandshakeRejectedEvent
            // fired by earlier handlers, and any exception that no earlier handler consumed.
            pipeline.addLast(new HandshakeHandler(handler, handshakeFuture, pinger));
        }

        /**
         * When the flag read through Instrumented.getBoolean is set, this puts a
         * WebSocketEventLogger at the head of the pipeline and wraps the listener so both see the
         * events. Otherwise the listener is used as given. The flag is read again for every new
         * channel.
         */
        private ClientHandler addEventLogging(ChannelPipeline pipeline, ClientHandler delegate) {
            if (Instrumented.getBoolean(
                "develocity.internal.testselection.enableWebSocketEventsLogger",
                "com.torronix.enterprise.testdistribution.common.client.websocket.b.d$c"
            )) {
                WebSocketEventLogger logger = new WebSocketEventLogger(clock);
                pipeline.addLast(logger);
                return new LoggingWebSocketListener(logger, delegate);
            }
            return delegate;
        }

        /**
         * With no proxy configured, nothing is added and the channel connects directly.
         * Credentials are used only when both username and password are present; having one
         * without the other gives an unauthenticated proxy handler.
         */
        private void addProxyHandler(ChannelPipeline pipeline) {
            if (proxy != null) {
                InetSocketAddress proxyAddress = new InetSocketAddress(proxy.host(), proxy.port());
                if (proxy.username() != null && proxy.password() != null) {
                    pipeline.addLast(new HttpProxyHandler(proxyAddress, proxy.username(), proxy.password()));
                } else {
                    pipeline.addLast(new HttpProxyHandler(proxyAddress));
                }
            }
        }

        /**
         * Only wss and https URIs get TLS; ws and any other scheme travel as plaintext.
         */
        private void addSslHandler(Channel channel) throws SSLException {
            if (isSecure(serverUrl)) {
                channel.pipeline().addLast(createSslHandler(channel, serverUrl.getHost(), port(serverUrl)));
            }
        }

        /**
         * Host and port are passed to newHandler as the peer of the SSL engine. With insecureTls,
         * the trust manager from InsecureTrustManagerFactory accepts any server certificate;
         * otherwise the default trust setup of forClient() applies. A new SslContext is built for
         * every channel.
         */
        private SslHandler createSslHandler(Channel channel, String host, int port) throws SSLException {
            SslContextBuilder sslContextBuilder = SslContextBuilder.forClient();
            if (insecureTls) {
                sslContextBuilder.trustManager(InsecureTrustManagerFactory.INSTANCE);
            }

            return sslContextBuilder.build().newHandler(channel.alloc(), host, port);
        }

        /**
         * Headers are sent in this order: User-Agent, the connector's headers, then any the
         * upgrade configurer adds. add() appends, so a name given twice is sent twice. The
         * configurer runs once per channel and may also set the handshake timeout; without that
         * call, the protocol config's own default applies.
         */
        private WebSocketClientProtocolConfig websocketConfig() {
            HttpHeaders headers = new DefaultHttpHeaders();
            headers.add(HttpHeaderNames.USER_AGENT, userAgent.value());
            NettyWebSocketConnector.this.headers.forEach(h -> headers.add(h.name(), h.value()));

            WebSocketClientProtocolConfig.Builder configBuilder =
                WebSocketClientProtocolConfig.newBuilder()
                    .webSocketUri(this.serverUrl)
                    // close frames are passed on to the frame handler
                    .handleCloseFrames(false)
                    .forceCloseTimeoutMillis(10_000)
                    .withUTF8Validator(false)
                    .customHeaders(headers)
                    .maxFramePayloadLength(Integer.MAX_VALUE);
            // The configurer writes into the same headers object and builder used above. Its
            // changes take effect only because build() is called after it returns.
            upgradeConfigurer.accept(new UpgradeRequestConfig() {
                @Override
                public UpgradeRequestConfig timeout(Duration duration) {
                    // The duration is converted to milliseconds and any sub-millisecond part is
                    // dropped; for example, 1500 microseconds becomes 1 ms.
                    configBuilder.handshakeTimeoutMillis(duration.toMillis());
                    return this;
                }

                @Override
                public UpgradeRequestConfig header(String name, String value) {
                    headers.add(name, value);
                    return this;
                }
            });
            return configBuilder.build();
        }

        @Override
        protected void initChannel(Channel ch) throws Exception {
            // The cast holds because the bootstrap always uses NioSocketChannel.
            configurePipeline((SocketChannel) ch);
        }
    }

    /**
     * Delivers binary payloads, pong payloads and close frames to the listener, and registers the
     * channel in activeChannels. Auto-release is on, so each frame is released after channelRead0
     * returns, and any frame forwarded further must be retained first.
     */
    private static class FrameHandler extends SimpleChannelInboundHandler<WebSocketFrame> {

        private final ClientHandler listener;
        private final ChannelGroup activeChannels;

        FrameHandler(ClientHandler listener, ChannelGroup activeChannels) {
            super(true);
            this.listener = listener;
            this.activeChannels = activeChannels;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            // The channel is added before the event propagates, so it is tracked from the moment
            // it connects, well before the handshake ends.
            activeChannels.add(ctx.channel());
            super.channelActive(ctx);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // Later handlers, including HandshakeHandler's disconnect notice, run before the
            // channel leaves the group.
            super.channelInactive(ctx);
            activeChannels.remove(ctx.channel());
        }

        /**
         * A pong reaches the listener and is also forwarded, while close frames stop here because
         * the protocol handler is configured not to handle them. An UnsupportedOperationException
         * thrown for a fragmented frame takes the pipeline's exception path, where
         * HandshakeHandler reports it through onError once the connection is up.
         */
        public void handleFrame(ChannelHandlerContext ctx, WebSocketFrame frame) {
            if (frame instanceof BinaryWebSocketFrame) {
                notifyBinary(frame, listener::onBinary);
            } else if (frame instanceof PongWebSocketFrame) {
                notifyBinary(frame, listener::onPong);
                ctx.fireChannelRead(frame.retain());
            } else if (frame instanceof CloseWebSocketFrame) {
                CloseWebSocketFrame closeFrame = (CloseWebSocketFrame) frame;
                // The listener receives the peer's close code and reason before the channel is
                // closed locally. Closing then triggers channelInactive and, after a completed
                // handshake, onDisconnected.
                listener.onClose(closeFrame.statusCode(), closeFrame.reasonText());
                ctx.close();
            } else {
                // forward other frame types down the pipeline
                ctx.fireChannelRead(frame.retain());
            }
        }

        /**
         * Only whole, unfragmented messages are accepted. The supplier yields a read-only NIO view
         * of the payload, and the frame is released once channelRead0 returns, so a listener must
         * use the buffer within its callback.
         */
        private static void notifyBinary(WebSocketFrame frame, Consumer<Supplier<ByteBuffer>> notifier) {
            if (!frame.isFinalFragment()) {
                throw new UnsupportedOperationException("continuation frames are not supported by this client implementation");
            }

            notifier.accept(() -> frame.content().asReadOnly().nioBuffer());
        }

        @Override
        public void channelRead0(ChannelHandlerContext ctx, WebSocketFrame msg) throws Exception {
            handleFrame(ctx, msg);
        }

    }

    /**
     * Sees the single aggregated HTTP response to the upgrade request, then removes itself so
     * later traffic bypasses it.
     */
    private static class HandshakeResponseHandler extends SimpleChannelInboundHandler<FullHttpResponse> {

        protected void handleResponse(
            ChannelHandlerContext ctx,
            FullHttpResponse msg
        ) {
            // For any status other than 101, fires a HandshakeRejectedEvent with the status code,
            // MIME type, charset (null when absent) and a copy of the body. The event travels on
            // to HandshakeHandler, which keeps it until the protocol handler fails the handshake.
            // For example, a 401 response with a body becomes an event with code 401 and those
            // bytes.
            if (!HttpResponseStatus.SWITCHING_PROTOCOLS.equals(msg.status())) {
                ctx.fireUserEventTriggered(HandshakeRejectedEvent.create(
                    msg.status().code(),
                    toStringOrNull(HttpUtil.getMimeType(msg)),
                    toStringOrNull(HttpUtil.getCharsetAsSequence(msg)),
                    ByteBufUtil.getBytes(msg.content())
                ));
            }

            // The handler removes itself before forwarding. The response is retained because
            // auto-release frees it after this method, and the protocol handler still has to
            // complete or reject the handshake from it.
            ctx.pipeline().remove(this);
            ctx.fireChannelRead(msg.retain());
        }

        private static String toStringOrNull(CharSequence seq) {
            return seq == null ? null : seq.toString();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpResponse msg) throws Exception {
            handleResponse(ctx, msg);
        }

    }

    /**
     * Turns the handshake outcome into listener calls and completes handshakeFuture, then reports
     * disconnects and errors for the rest of the connection. handshakeDone is read and written
     * only in handler callbacks, which run on the channel's event loop.
     */
    private static class HandshakeHandler extends ChannelInboundHandlerAdapter {

        /**
         * Holds the last HandshakeRejectedEvent seen, so a later handshake exception can be
         * reported with the server's response instead of the bare exception.
         */
        private final ValueHolder<HandshakeRejectedEvent> eventQueue = ValueHolders.create();
        private final ClientHandler listener;
        private final CompletableFuture<Void> handshakeFuture;
        private final PingHandler pinger;
        private boolean handshakeDone;

        HandshakeHandler(ClientHandler listener, CompletableFuture<Void> handshakeFuture, PingHandler webSocketPinger) {
            this.listener = listener;
            this.handshakeFuture = handshakeFuture;
            this.pinger = webSocketPinger;
        }

        @Override
        public void handlerRemoved(ChannelHandlerContext ctx) {
            // cancels a handshake still in progress; no-op once it has completed
            handshakeFuture.cancel(true);
        }

        /**
         * onDisconnected is sent only for connections that reached onConnected. A connection lost
         * during the handshake ends through handshakeFuture instead.
         */
        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (handshakeDone) {
                listener.onDisconnected();
            }
            ctx.fireChannelInactive();
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
            // On success, it adds a FlushConsolidationHandler with a limit of 256 flushes at the
            // head and inserts the pinger ahead of FrameHandler, so the pinger sees every frame
            // first and its handlerAdded starts the ping schedule. The listener gets its
            // Connection before handshakeDone is set and before the future completes.
            if (evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                ctx.pipeline()
                    .addFirst(new FlushConsolidationHandler(256, true))
                    .addBefore("websocket-frame-handler", "websocket-pinger", pinger);
                listener.onConnected(new WebSocketSessionImpl(ctx));
                handshakeDone = true;
                handshakeFuture.complete(null);
            } else if (evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_TIMEOUT) {
                // The same exception goes to both the listener and the future.
                TimeoutException timeoutException = new TimeoutException();
                listener.onFailure(Result.error(timeoutException));
                handshakeFuture.completeExceptionally(timeoutException);
            } else if (evt instanceof HandshakeRejectedEvent) {
                // The event is stored rather than forwarded and is used only if a handshake
                // exception follows.
                eventQueue.set((HandshakeRejectedEvent) evt);
            } else {
                ctx.fireUserEventTriggered(evt);
            }
        }

        /**
         * Until the handshake settles, a WebSocketClientHandshakeException with a stored rejection
         * is reported as that rejection value, and any other exception as an error; the future
         * fails with the exception either way. After that, exceptions go to onError. The exception
         * is not passed further along the pipeline.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable ex) {
            if (!handshakeFuture.isDone()) {
                if (ex instanceof WebSocketClientHandshakeException && eventQueue.isPresent()) {
                    listener.onFailure(Result.value(eventQueue.get()));
                } else {
                    listener.onFailure(Result.error(ex));
                }
                handshakeFuture.completeExceptionally(ex);
            } else {
                listener.onError(ex);
            }
        }

        /**
         * The Connection handed to the listener. Every call goes through HandshakeHandler's
         * context, so writes start at that point in the pipeline and pass the earlier handlers on
         * their way to the socket.
         */
        private static class WebSocketSessionImpl implements Connection {

            private final ChannelHandlerContext context;

            WebSocketSessionImpl(ChannelHandlerContext context) {
                this.context = context;
            }

            @Override
            public CompletableFuture<Void> sendBinary(MessageProducer message) {
                return send(message, BinaryWebSocketFrame::new);
            }

            @Override
            public CompletableFuture<Void> sendPing(MessageProducer message) {
                return send(message, PingWebSocketFrame::new);
            }

            /**
             * Buffer allocation and encoding both run on the channel's event loop, one after the
             * other. If the producer or the stream's close throws, the buffer is released and the
             * future fails; otherwise the buffer becomes the frame's content and the returned
             * future follows the write and flush.
             */
            private CompletableFuture<Void> send(MessageProducer message, Function<ByteBuf, WebSocketFrame> frameCreator) {
                return FutureAdapter
                    .fromSupplier(() -> context.channel().alloc().buffer(), context.executor())
                    .thenComposeAsync(buf -> {
                        try (OutputStream bufOutput = new ByteBufOutputStream(buf)) {
                            message.produce(bufOutput);
                        } catch (Throwable t) {
                            buf.release();
                            return ThrowableUtils.failedFuture(t);
                        }

                        return FutureAdapter.toCompletableFuture(context.writeAndFlush(frameCreator.apply(buf)));
                    }, context.executor());
            }

            @Override
            public void flush() {
                context.flush();
            }

            @Override
            public boolean isActive() {
                return context.channel().isActive();
            }

            @Override
            public void close() {
                // The isOpen check skips closing a channel that is already closed.
                if (context.channel().isOpen()) {
                    context.close();
                }
            }

        }

    }

    /**
     * Sends a ping each period while fewer pings than the failure limit went without any frame
     * arriving since. Otherwise it closes the channel. Example: with a 30 s period, a limit of 2
     * and no reply to the ping at t=0, another is sent at t=30 s and the channel is closed at
     * t=60 s. All state is touched only on the channel's event loop, so it needs no locking.
     */
    private static class PingHandler extends SimpleChannelInboundHandler<WebSocketFrame> {

        /**
         * One frame over Unpooled.EMPTY_BUFFER is written on every tick, so each ping has an empty
         * payload and no buffer is allocated per ping.
         */
        private final PingWebSocketFrame pingFrame = new PingWebSocketFrame(Unpooled.EMPTY_BUFFER);
        private final PingSettings config;
        private final PingLogger logger;

        /**
         * Pings sent since the last inbound frame; none at first, so the first tick sends a ping.
         */
        private int unansweredPings;
        /**
         * Set only when pings are enabled. A disabled handler removes itself at once, so
         * channelInactive never finds it null.
         */
        private ScheduledFuture<?> pingTask;

        PingHandler(PingSettings config, PingLogger logger) {
            // Auto-release is off because every frame is forwarded unchanged, so ownership of the
            // frame passes to the next handler.
            super(false);
            this.config = config;
            this.logger = logger;
        }

        @Override
        public void handlerAdded(ChannelHandlerContext ctx) {
            // The task is scheduled on the channel's event loop, so sendPing never runs at the
            // same time as frame handling. Both durations are converted to milliseconds.
            if (config.isEnabled()) {
                pingTask = ctx.executor().scheduleAtFixedRate(
                    () -> sendPing(ctx),
                    config.getInitialDelay().toMillis(),
                    config.getPeriod().toMillis(),
                    TimeUnit.MILLISECONDS
                );
            } else {
                ctx.pipeline().remove(this);
            }
        }

        /**
         * Any inbound frame resets the count, not only a pong; only pongs are logged.
         */
        public void handlePong(ChannelHandlerContext ctx, WebSocketFrame frame) {
            unansweredPings = 0;
            if (frame instanceof PongWebSocketFrame) {
                logger.logPongReceived(ctx.channel().remoteAddress());
            }
            ctx.fireChannelRead(frame);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            // Cancels the repeating task so no ping fires on a dead channel.
            Objects.requireNonNull(pingTask).cancel(true);
            ctx.fireChannelInactive();
        }

        /**
         * A tick on an inactive channel does nothing. Example with a limit of 3: ticks one to
         * three send pings and raise the count to 3, and if no frame arrives in between, the
         * fourth tick closes the channel; any frame drops the count back to 0.
         */
        private void sendPing(ChannelHandlerContext ctx) {
            if (ctx.channel().isActive()) {
                SocketAddress address = ctx.channel().remoteAddress();
                if (unansweredPings < config.getMaxPingFailures()) {
                    unansweredPings++;
                    logger.logPingSent(address);
                    // A failed ping write is only logged; it counts as a ping without a reply.
                    ctx.channel().writeAndFlush(pingFrame).addListener((GenericFutureListener<Future<? super Void>>) future -> {
                        if (future.cause() != null) {
                            logger.logPingFailure(address, future.cause());
                        }
                    });
                } else {
                    logger.logPingTimeout(address);
                    // Closing fires channelInactive, which cancels this task and, after a
                    // completed handshake, leads to onDisconnected. A failure to close is only
                    // logged.
                    ctx.close().addListener((GenericFutureListener<Future<? super Void>>) future -> {
                        if (future.cause() != null) {
                            logger.logDisconnectFailure(address, future.cause());
                        }
                    });
                }
            }
        }

        @Override
        public void channelRead0(ChannelHandlerContext ctx, WebSocketFrame msg) throws Exception {
            handlePong(ctx, msg);
        }

    }

    /**
     * Collects the connector's settings. Without withInsecureSsl or withProxy, TLS uses the
     * default trust setup and connections go direct, with a 5 second connect timeout.
     */
    public static class Builder {

        private final UserAgent userAgent;
        private final List<HttpHeader> headers;
        private final Clock clock;
        private boolean insecure = false;
        private Duration timeout = Duration.ofSeconds(5);
        ProxyConfiguration proxy = null;

        Builder(UserAgent userAgent, List<HttpHeader> additionalHeaders, Clock clock) {
            this.userAgent = userAgent;
            // The list is stored as given and copied when the connector is built, so changes made
            // to it before build() are included.
            this.headers = additionalHeaders;
            this.clock = clock;
        }

        public Builder withInsecureSsl(boolean value) {
            this.insecure = value;
            return this;
        }

        public Builder withProxy(ProxyConfiguration value) {
            this.proxy = value;
            return this;
        }

        public NettyWebSocketConnector build() {
            return new NettyWebSocketConnector(this);
        }

    }

}
