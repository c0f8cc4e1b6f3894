package com.torronix.ratpack.websocket;

import com.torronix.ratpack.websocket.internal.WebSocketChainImpl;
import com.torronix.ratpack.websocket.internal.WebSocketRoutes;
import com.torronix.ratpack.websocket.internal.WebSocketSubscriber;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufUtil;
import io.netty.util.CharsetUtil;
import io.netty.util.ReferenceCounted;

import java.nio.CharBuffer;

import org.reactivestreams.Publisher;

import ratpack.func.Function;
import ratpack.handling.Context;
import ratpack.server.ServerConfig;
import ratpack.stream.Streams;

/**
 * Support for web sockets.
 */
public abstract class WebSockets {

    /**
     * Open a web socket connection with and action to initialize the connection.
     *
     * @param context           The current request
     * @param openConnectionFun The function that configures the connection
     * @param <T>               The type of configuration object returned by <code>openConnection</code>
     * @return A response object whose terminal operations perform the handshake
     */
    public static <T> WebSocketChain<T> open(Context context, Function<WebSocketSession, T> openConnectionFun) {
        // Nothing is sent until subscribe is called on the returned chain.
        return new WebSocketChainImpl<>(context, openConnectionFun);
    }

    /**
     * Handle web socket connections with the given <code>handler</code>.
     *
     * @param handler the web socket connection handler, shared for all connections
     * @param context the current request context
     */
    public static void handle(Context context, WebSocketHandler<?> handler) {
        // Registers at "/" and passes the server's configured max content length as the limit.
        WebSocketRoutes.register(context, "/", context.get(ServerConfig.class).getMaxContentLength(), handler);
    }

    /**
     * Sends the given strings from the broadcaster to all connected clients.
     *
     * @param ctx            the current request context
     * @param broadcastTexts a stream of strings to broadcast the client
     */
    public static void broadcastText(final Context ctx, final Publisher<String> broadcastTexts) {
        ByteBufAllocator bufferAllocator = ctx.get(ByteBufAllocator.class);
        // Each string is encoded as UTF-8 into a new buffer from the context's allocator.
        broadcast(ctx, Streams.map(broadcastTexts, bytes -> ByteBufUtil.encodeString(bufferAllocator, CharBuffer.wrap(bytes), CharsetUtil.UTF_8)));
    }

    /**
     * Sends the given byte content from the broadcaster to all connected clients.
     *
     * @param ctx            the current request context
     * @param broadcastBytes a stream of bytes to broadcast the client
     */
    public static void broadcast(final Context ctx, final Publisher<ByteBuf> broadcastBytes) {
        // One handler serves every connection. Each connection gets its own subscriber, which
        // onClose closes on disconnect.
        handle(ctx, new AbstractWebSocketHandler<WebSocketSubscriber>() {

            @Override
            public WebSocketSubscriber open(WebSocketSession session) throws Exception {
                WebSocketSubscriber subscriber = new WebSocketSubscriber(session);
                // Every connection subscribes separately to the same publisher. Buffers that are
                // not delivered are released.
                Streams.bindExec(broadcastBytes, ReferenceCounted::release).subscribe(subscriber);
                return subscriber;
            }

        });
    }

}
