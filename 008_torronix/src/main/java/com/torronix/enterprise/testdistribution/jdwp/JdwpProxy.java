/*
 * Runs a local proxy endpoint for the JDWP debugging protocol on Netty, either dialling out to an
 * address or listening on it, sharing one single-threaded event loop for every channel. Each
 * attempt builds a channel whose pipeline logs traffic, records the channel for shutdown, swaps
 * the JDWP handshake, and then turns the incoming byte stream into JdwpPacket messages. Those
 * messages are handed to JdwpProxyCallbacks. The handshake result is exposed as a
 * CompletableFuture of a JdwpConnection, which writes packets back through the same pipeline.
 * After close() the event loop is shutting down, so any later connect or listen call is rejected.
 */
package com.torronix.enterprise.testdistribution.jdwp;

import com.torronix.enterprise.testdistribution.common.io.MessageEncoder;
import com.torronix.enterprise.testdistribution.jvmargs.JdwpPacket;
import com.torronix.scan.plugin.internal.dep.io.netty.bootstrap.AbstractBootstrap;
import com.torronix.scan.plugin.internal.dep.io.netty.bootstrap.Bootstrap;
import com.torronix.scan.plugin.internal.dep.io.netty.bootstrap.ServerBootstrap;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.ByteBuf;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.Unpooled;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.Channel;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelFuture;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelHandler;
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
import com.torronix.scan.plugin.internal.dep.io.netty.channel.socket.nio.NioServerSocketChannel;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.socket.nio.NioSocketChannel;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.ByteToMessageDecoder;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.DecoderException;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.MessageToByteEncoder;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.ReplayingDecoder;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.logging.ByteBufFormat;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.logging.LogLevel;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.logging.LoggingHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.DefaultThreadFactory;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.EventExecutorGroup;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.Future;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.GenericFutureListener;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.GlobalEventExecutor;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.ScheduledFuture;
import com.torronix.scan.plugin.internal.resourceusage.capture.ExecutorFactory;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.gradle.internal.classpath.Instrumented;

public class JdwpProxy implements AutoCloseable {

	private final EventLoopGroup eventLoopGroup;
	private final ChannelGroup channelGroup;
	private final InetSocketAddress address;
	/**
	 * Empty when no handshake timeout was given, so no connect timeout is set and no handshake
	 * timer is scheduled.
	 */
	private final OptionalInt handshakeTimeoutMillis;
	private final JdwpProxyCallbacks listener;


	public JdwpProxy(
			InetSocketAddress address,
			Optional<Duration> handshakeTimeout,
			JdwpProxyCallbacks listener
	) {
		this.eventLoopGroup = new NioEventLoopGroup(1, new DefaultThreadFactory("develocity-jdwp-proxy"));
		this.channelGroup = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
		this.address = address;
		// Math.toIntExact throws ArithmeticException when the duration in milliseconds does not
		// fit in an int.
		this.handshakeTimeoutMillis = handshakeTimeout.map(duration -> OptionalInt.of(Math.toIntExact(duration.toMillis())))
				.orElseGet(OptionalInt::empty);
		this.listener = listener;
	}


	synchronized public CompletableFuture<JdwpConnection> connect() {
		ConnectAttempt attempt = newAttempt(this::dial);
		// The returned future completes only after both the TCP connection and the handshake on it
		// succeed, and it fails if either fails.
		return awaitChannel(attempt.channelFuture).thenCompose(channel -> attempt.handshakeFuture);
	}

	synchronized public CompletableFuture<JdwpListener> listen() {
		ConnectAttempt attempt = newAttempt(this::bind);
		// Nothing is timed until the returned JdwpListener is invoked. On timeout the server
		// channel is closed, not the accepted one, so no further clients can connect.
		return awaitChannel(attempt.channelFuture).thenApply(channel -> () -> {
			scheduleTimeout(handshakeTimeoutMillis, attempt.handshakeFuture, channel.eventLoop(), channel::close);
			return attempt.handshakeFuture;
		});
	}

	/**
	 * Runs the bootstrap connect call on a fresh thread and blocks only until that call hands back
	 * its ChannelFuture; the connection itself completes later on the event loop.
	 */
	private ChannelFuture dial(ChannelHandler handler) {

		// connect from a dedicated short-lived thread
		ExecutorService executor = ExecutorFactory.newSingleThread("develocity-jdwp-proxy-connect");
		try {
			return CompletableFuture.supplyAsync(() ->
					configure(new Bootstrap())
							.channel(NioSocketChannel.class)
							.handler(handler)
							.connect(address),
					executor
			).join();
		} finally {
			// The executor serves this one call, so it is stopped as soon as the future has been
			// obtained.
			executor.shutdownNow();
		}
	}

	private ChannelFuture bind(ChannelHandler childHandler) {
		return configure(new ServerBootstrap())
				.channel(NioServerSocketChannel.class)
				.childHandler(childHandler)
				.bind(address);
	}

	private <B extends AbstractBootstrap<B, C>, C extends Channel> B configure(B bootstrap) {
		bootstrap.group(eventLoopGroup);
		// The same value bounds both the TCP connect and, through HandshakeDecoder, the handshake
		// exchange.
		handshakeTimeoutMillis.ifPresent(timeout -> bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, timeout));
		return bootstrap;
	}

	/**
	 * Each attempt gets its own handshake future. With bind, every accepted child channel shares
	 * it, so only the first successful handshake completes it.
	 */
	private ConnectAttempt newAttempt(Function<ChannelHandler, ChannelFuture> channelCreator) {
		if (isClosed()) {
			throw new RejectedExecutionException("proxy is closed");
		}
		CompletableFuture<JdwpConnection> handshakeFuture = new CompletableFuture<>();
		ChannelFuture channelFuture = channelCreator.apply(new PipelineInitializer(handshakeFuture));
		return new ConnectAttempt(handshakeFuture, channelFuture);
	}

	static class ConnectAttempt {

		final CompletableFuture<JdwpConnection> handshakeFuture;
		final ChannelFuture channelFuture;

		ConnectAttempt(CompletableFuture<JdwpConnection> handshakeFuture, ChannelFuture channelFuture) {
			this.handshakeFuture = handshakeFuture;
			this.channelFuture = channelFuture;
		}

	}

	@Override
	synchronized public void close() {
		// Closes every channel still registered by ActiveChannelTracker before the event loop is
		// stopped, so none is left open.
		channelGroup.close().awaitUninterruptibly();
		channelGroup.clear();

		// graceful shutdown within reasonable time
		int quietPeriod = 0;
		int timeout = 15; // seconds
		// A quiet period of 0 lets shutdown start at once, and 15 seconds caps how long pending
		// tasks may run.
		eventLoopGroup.shutdownGracefully(quietPeriod, timeout, TimeUnit.SECONDS);
		// The group has one loop, so next() is that thread. Waiting for termination from inside it
		// would block the thread that must finish the shutdown.
		if (!eventLoopGroup.next().inEventLoop()) {
			eventLoopGroup.terminationFuture().syncUninterruptibly();
		}
	}

	public boolean isClosed() {
		return eventLoopGroup.isShuttingDown();
	}

	/**
	 * Bridges a Netty future to a CompletableFuture, mapping success to the channel, cancellation
	 * to cancel, and failure to its cause.
	 */
	private static CompletableFuture<Channel> awaitChannel(ChannelFuture channelFuture) {
		CompletableFuture<Channel> result = new CompletableFuture<>();
		channelFuture.addListener((GenericFutureListener<Future<? super Void>> & Serializable) done -> {
			if (done.isSuccess()) {
				result.complete(channelFuture.channel());
			} else if (done.isCancelled()) {
				result.cancel(true);
			} else {
				result.completeExceptionally(done.cause());
			}
		});
		return result;
	}

	static void scheduleTimeout(OptionalInt timeoutMillis, CompletableFuture<?> future, EventExecutorGroup executor, Runnable onTimeout) {
		timeoutMillis.ifPresent(timeout -> {
			ScheduledFuture<?> timeoutTask = executor.schedule(() -> {
				future.completeExceptionally(new IOException("Timed out waiting for JDWP client to connect"));
				onTimeout.run();
			}, timeout, TimeUnit.MILLISECONDS);

			// If the future completes first, for example on a successful handshake, the pending
			// timer is cancelled and onTimeout never runs.
			future.whenComplete((result, error) -> timeoutTask.cancel(false));
		});
	}

	private class PipelineInitializer extends ChannelInitializer {

		private final CompletableFuture<JdwpConnection> handshakeFuture;

		PipelineInitializer(CompletableFuture<JdwpConnection> handshakeFuture) {
			this.handshakeFuture = handshakeFuture;
		}

		@Override
		protected void initChannel(Channel channel) throws Exception {
			initPipeline((SocketChannel) channel);
		}

		/**
		 * Order matters. Inbound bytes pass the handshake decoder before the packet decoder, and
		 * writes made from the tail pass the packet encoder on their way out.
		 */
		protected void initPipeline(SocketChannel channel) {

			ChannelPipeline pipeline = channel.pipeline();

			addHandlers(pipeline);

			// Placed before the handshake so that even channels whose handshake fails or stalls
			// are closed by close().
			pipeline.addLast("active-channel-tracker", new ActiveChannelTracker(channelGroup));
			pipeline.addLast("jdwp-handshaker", new HandshakeDecoder(handshakeFuture, handshakeTimeoutMillis));
			pipeline.addLast("jdwp-packet-decoder", new JdwpPacketDecoder());
			pipeline.addLast("jdwp-packet-encoder", new JdwpPacketEncoder());
			pipeline.addLast("jdwp-notifier", new JdwpNotifier(listener));
		}

		private void addHandlers(ChannelPipeline pipeline) {
			pipeline.addLast("logging", new LoggingHandler(
					LogLevel.valueOf(Instrumented.systemProperty("develocity.jdwpProxy.logging.level", LogLevel.DEBUG.name(), "com.torronix.enterprise.testdistribution.a.a.a.a$h")),
					ByteBufFormat.valueOf(Instrumented.systemProperty("develocity.jdwpProxy.logging.byteBufFormat", ByteBufFormat.SIMPLE.name(), "com.torronix.enterprise.testdistribution.a.a.a.a$h"))
			));
		}

	}

	/**
	 * Registers a channel in the shared group while it is active and removes it only after the
	 * inactive event has passed further down.
	 */
	private static class ActiveChannelTracker extends ChannelInboundHandlerAdapter {

		private final ChannelGroup activeChannels;

		ActiveChannelTracker(ChannelGroup activeChannels) {
			this.activeChannels = activeChannels;
		}

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			activeChannels.add(ctx.channel());
			super.channelActive(ctx);
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			super.channelInactive(ctx);
			activeChannels.remove(ctx.channel());
		}

	}

	private static class HandshakeDecoder extends ReplayingDecoder<Void> {

		/**
		 * The handshake is these 14 ASCII bytes. Each side sends them and expects the same 14
		 * back.
		 */
		private final byte[] handshakeBytes = "JDWP-Handshake".getBytes(StandardCharsets.UTF_8);
		private final CompletableFuture<JdwpConnection> handshakeFuture;
		private final OptionalInt timeoutMillis;

		HandshakeDecoder(CompletableFuture<JdwpConnection> handshakeFuture, OptionalInt handshakeTimeoutMillis) {
			this.handshakeFuture = handshakeFuture;
			this.timeoutMillis = handshakeTimeoutMillis;
		}

		@Override
		public void handlerAdded(final ChannelHandlerContext ctx) {
			// Any failure of the handshake, whether mismatch, timeout or an error from elsewhere,
			// closes this channel.
			handshakeFuture.whenComplete((JdwpConnection jdwpConnection, Throwable throwable) -> {
				if (throwable != null) {
					ctx.close();
				}
			});
		}

		@Override
		public void channelActive(final ChannelHandlerContext ctx) throws Exception {
			// Writing through ctx starts at this handler, so the raw handshake bytes skip the
			// packet encoder further down the pipeline.
			ctx.writeAndFlush(Unpooled.wrappedBuffer(handshakeBytes));
			scheduleTimeout(timeoutMillis, handshakeFuture, ctx.executor(), ctx::close);
			super.channelActive(ctx);
		}

		@Override
		protected void decode(final ChannelHandlerContext ctx, final ByteBuf in, final List<Object> out) {
			byte[] messageBytes = new byte[handshakeBytes.length];
			// ReplayingDecoder retries decode from the start when fewer than 14 bytes are
			// readable. The removal below therefore runs only once the full handshake is buffered.
			in.readBytes(messageBytes);
			// Removed once all the handshake bytes are read, so that any bytes arriving after the
			// handshake are passed on to the packet decoder; the handshake is read only once per channel.
			ctx.pipeline().remove(this);
			if (Arrays.equals(messageBytes, handshakeBytes)) {
				// The connection writes via the whole pipeline from its tail, so each JdwpPacket
				// goes through JdwpPacketEncoder. When a listening proxy's second client matches,
				// complete returns false and no event is fired for that channel.
				boolean handshakeComplete = handshakeFuture.complete((JdwpConnection & Serializable) ctx.pipeline()::writeAndFlush);
				if (handshakeComplete) {
					ctx.fireUserEventTriggered(HandshakeComplete.instance);
				}
			} else {
				IOException error = new IOException("Unexpected handshake message: " + Arrays.toString(messageBytes));
				handshakeFuture.completeExceptionally(error);
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			// Has no effect once the future has already completed, for example after a successful
			// handshake.
			handshakeFuture.completeExceptionally(new IOException("Connection closed before handshake completed"));
			super.channelInactive(ctx);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			// Errors before the handshake finishes fail the handshake (and close the channel
			// through handlerAdded). Later errors go on to JdwpNotifier.
			if (!handshakeFuture.completeExceptionally(cause)) {
				super.exceptionCaught(ctx, cause);
			}
		}

		@Override
		protected void handlerRemoved0(ChannelHandlerContext ctx) {
			// ByteToMessageDecoder defers removal requested inside decode until decode returns. By
			// then a matching or mismatching handshake has already completed the future, so this
			// cancel only matters for a future still pending.
			handshakeFuture.cancel(true);
		}
	}

	private static class JdwpPacketDecoder extends ByteToMessageDecoder {

		@Override
		protected void decode(final ChannelHandlerContext ctx, final ByteBuf in, final List<Object> out) {

			// need at least an 11 byte header (4 byte length, 4 byte ID, 1 byte flags and 2 byte command or error code)
			if (in.readableBytes() < 11) {
				return;
			}

			// JDWP packets start with a 4 byte length followed by the message
			int bytesToConsume = 0;
			// Walks the length fields without reading. With 30 readable bytes holding packets of
			// 11 and 15 bytes, followed by 4 bytes announcing 20, the loop stops at 26.
			while (in.readableBytes() - bytesToConsume >= 4) {
				final int length = in.getInt(in.readerIndex() + bytesToConsume);
				if (length < 11) {
					// every packet includes its own 11 byte header in its length
					in.skipBytes(in.readableBytes());
					throw new DecoderException("Invalid JDWP packet length: " + length);
				}
				if (in.readableBytes() - bytesToConsume < length) {
					// Length not met, break from this loop
					break;
				}
				bytesToConsume += length;
			}

			// All complete packets found in one pass are emitted together as a single JdwpPacket.
			// In the example the first 26 bytes become one message, and the last 4 stay buffered.
			if (bytesToConsume > 0) {
				byte[] messageBytes = new byte[bytesToConsume];
				in.readBytes(messageBytes);
				out.add(JdwpPacket.create(MessageEncoder.of(messageBytes)));
			}

		}

	}

	/**
	 * Writes each outgoing JdwpPacket's payload bytes unchanged; any other message type fails the
	 * cast in encode.
	 */
	private static class JdwpPacketEncoder extends MessageToByteEncoder {

		protected void encodeMessage(ChannelHandlerContext ctx, JdwpPacket msg, ByteBuf out) {
			out.writeBytes(msg.getPayload().toByteArray());
		}

		@Override
		protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
			encodeMessage(ctx, (JdwpPacket) msg, out);
		}
	}

	private static class JdwpNotifier extends SimpleChannelInboundHandler {

		private final JdwpProxyCallbacks listener;
		/**
		 * Only touched on the channel's event loop thread. It keeps callbacks from firing for
		 * channels that never completed a handshake.
		 */
		private boolean handshakeCompleted;

		JdwpNotifier(JdwpProxyCallbacks listener) {
			this.listener = listener;
		}

		@Override
		public void userEventTriggered(final ChannelHandlerContext ctx, final Object event) throws Exception {
			if (event instanceof HandshakeComplete) {
				this.handshakeCompleted = true;
				if (isSimulateErrorEnabled()) {
					// The flag is set first, so this exception reaches exceptionCaught below,
					// which reports it through onFailure and closes the channel.
					throw new RuntimeException("Simulated error");
				}
			} else {
				super.userEventTriggered(ctx, event);
			}
		}

		private static boolean isSimulateErrorEnabled() {
			// Boolean.parseBoolean yields true only for "true" in any case, and false when the
			// variable is unset.
			return Boolean.parseBoolean(Instrumented.getenv("DEVELOCITY_JDWP_PROXY_SIMULATE_ERROR", "com.torronix.enterprise.testdistribution.a.a.a.a$e"));
		}

		@Override
		public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
			if (handshakeCompleted) {
				listener.onClose();
			}
			super.channelInactive(ctx);
		}

		protected void handleMessage(ChannelHandlerContext ctx, JdwpPacket msg) {
			listener.onPacket(msg);
		}

		@Override
		public void exceptionCaught(final ChannelHandlerContext ctx, final Throwable cause) {
			if (handshakeCompleted) {
				listener.onFailure(cause);
			}
			ctx.close();
		}

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
			handleMessage(ctx, (JdwpPacket) msg);
		}

	}

	/**
	 * Stateless marker passed as a user event from HandshakeDecoder to JdwpNotifier; the single
	 * instance is reused for every channel.
	 */
	private static final class HandshakeComplete {

		private static final HandshakeComplete instance = new HandshakeComplete();

	}

}
