/*
 * Performs the server side of a web socket upgrade on the current Ratpack request's own
 * connection, then takes over that Netty channel and dispatches frames to a WebSocketHandler.
 * register rebuilds the request for Netty's handshaker, runs the handshake and, once the handshake
 * write succeeds, creates a Connection that calls onOpen, claims the channel and turns auto-read
 * on. From then on receive handles close, ping and pong frames itself and passes data frames to
 * data, which reassembles fragmented messages up to maxLength. Message, Frame and Close are
 * holders given to the handler, each carrying the payload onOpen returned.
 */
package com.torronix.ratpack.websocket.internal;

import com.torronix.nullability.Nullable;
import com.torronix.ratpack.websocket.WebSocketClose;
import com.torronix.ratpack.websocket.WebSocketFrame;
import com.torronix.ratpack.websocket.WebSocketHandler;
import com.torronix.ratpack.websocket.WebSocketMessage;
import com.torronix.ratpack.websocket.WebSocketSession;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.CompositeByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.ContinuationWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.util.CharsetUtil;
import io.netty.util.ReferenceCountUtil;

import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.Promise;
import ratpack.handling.Context;
import ratpack.handling.direct.DirectChannelAccess;
import ratpack.http.Request;
import ratpack.server.PublicAddress;

/**
 * Upgrades the request's own connection to a web socket and hands what arrives on it to a
 * {@link WebSocketHandler}.
 */
public final class WebSocketRoutes {

    private static final Logger LOG = LoggerFactory.getLogger(WebSocketRoutes.class);

    /**
     * The status used when the caller gives none; package-visible so the chain builder can default
     * to it.
     */
    static final int DEFAULT_FAILURE_STATUS = 400;

    /**
     * Protocol close codes: 1011 for a failure on this side, 1009 when a reassembled message
     * exceeds maxLength.
     */
    private static final int INTERNAL_ERROR = 1011;
    private static final int MESSAGE_TOO_BIG = 1009;

    private WebSocketRoutes() {
    }

    /**
     * A request that is no web socket handshake is answered with 400 and no body.
     *
     * @param path the path of the web socket URL, under the server's public address
     * @param maxLength the largest frame payload, and message, accepted
     */
    public static <T> void register(Context context, String path, int maxLength, WebSocketHandler<T> handler) {
        register(context, path, maxLength, handler, DEFAULT_FAILURE_STATUS, null);
    }

    static <T> void register(Context context, String path, int maxLength, WebSocketHandler<T> handler, int failureStatus, @Nullable String failureText) {
        Request request = context.getRequest();
        // Netty's handshaker needs a Netty request, so one is rebuilt from the method, raw URI and
        // headers of the Ratpack request, with an empty body.
        FullHttpRequest upgrade = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.valueOf(request.getMethod().getName()), request.getRawUri());
        upgrade.headers().set(request.getHeaders().getNettyHeaders());
        // Null subprotocols mean none are negotiated and extensions are off; newHandshaker returns
        // null when the client asks for a protocol version Netty doesn't support.
        WebSocketServerHandshaker handshaker = new WebSocketServerHandshakerFactory(location(context, path), null, false, maxLength).newHandshaker(upgrade);
        DirectChannelAccess channelAccess = context.getDirectChannelAccess();
        ChannelFuture handshake;
        try {
            // A null handshaker is turned into the same exception so both failures share the reply
            // below.
            if (handshaker == null) {
                throw new WebSocketHandshakeException("unsupported web socket version");
            }
            // Throws before anything is written when the request is no upgrade request.
            handshake = handshaker.handshake(channelAccess.getChannel(), upgrade);
        } catch (WebSocketHandshakeException e) {
            // A plain GET without an Upgrade header, for example, gets status 400 and an empty
            // body when the caller set neither.
            context.getResponse().status(failureStatus).send(failureText == null ? "" : failureText);
            return;
        }
        // The connection opens in the request's execution, once the handshake response is out.
        Promise.<Void>async(down -> handshake.addListener(f -> {
            if (f.isSuccess()) {
                down.success(null);
            } else {
                down.error(f.cause());
            }
        })).then(v -> new Connection<>(channelAccess.getChannel(), handshaker, handler, maxLength).open(channelAccess));
    }

    /**
     * Builds the absolute URL the handshaker expects: an https public address with authority
     * host:8443 and path "/" gives scheme wss, authority host:8443 and path "/"; any other scheme
     * gives ws.
     */
    private static String location(Context context, String path) {
        URI address = context.get(PublicAddress.class).get();
        return ("https".equals(address.getScheme()) ? "wss" : "ws") + "://" + address.getRawAuthority() + path;
    }

    /**
     * One per upgraded connection; it is both the session given to the handler and the receiver of
     * the channel's messages. The fields below it are shared between the channel's callbacks and
     * the handler's calls.
     */
    private static final class Connection<T> implements WebSocketSession {

        private final Channel channel;
        private final WebSocketServerHandshaker handshaker;
        private final WebSocketHandler<T> handler;
        private final int maxLength;
        /**
         * True until either side starts the close handshake, so only the first close frame from
         * this side goes out.
         */
        private final AtomicBoolean open = new AtomicBoolean(true);
        /**
         * Guards onClose, which both a received close frame and the channel's close listener may
         * trigger.
         */
        private final AtomicBoolean closeReported = new AtomicBoolean();
        /**
         * Set once a close frame was received or sent; reported as isClean.
         */
        private volatile boolean clean;
        /**
         * Set before the channel is claimed, so every frame and close event sees the value onOpen
         * returned.
         */
        private T payload;
        // The fragments of a message that is not complete yet, and whether it is text.
        private CompositeByteBuf pending;
        private boolean pendingText;

        Connection(Channel channel, WebSocketServerHandshaker handshaker, WebSocketHandler<T> handler, int maxLength) {
            this.channel = channel;
            this.handshaker = handshaker;
            this.handler = handler;
            this.maxLength = maxLength;
        }

        void open(DirectChannelAccess channelAccess) throws Exception {
            try {
                // onOpen runs before the channel is claimed; if it throws, the connection closes
                // with 1011 and is never taken over, so the handler gets no frames and no onClose.
                payload = handler.onOpen(this);
            } catch (Exception e) {
                LOG.warn("Web socket open failed", e);
                closeWithReason(INTERNAL_ERROR, null);
                return;
            }
            // Runs when the channel closes for any reason: frees a half-assembled message and
            // reports the close unless a close frame already did.
            channel.closeFuture().addListener(f -> {
                if (pending != null) {
                    pending.release();
                    pending = null;
                }
                reportClose();
            });
            // Messages now go to receive instead of Ratpack; auto-read is turned on after this, so
            // frames flow only once the receiver is in place.
            channelAccess.takeOwnership(this::receive);
            channel.config().setAutoRead(true);
        }

        private void receive(Object message) throws Exception {
            // Anything but a web socket frame is released and dropped, since receive holds every
            // message it is handed.
            if (!(message instanceof io.netty.handler.codec.http.websocketx.WebSocketFrame)) {
                ReferenceCountUtil.release(message);
                return;
            }
            io.netty.handler.codec.http.websocketx.WebSocketFrame frame = (io.netty.handler.codec.http.websocketx.WebSocketFrame) message;
            try {
                // A client's close frame: the echo is retained because finally releases this
                // reference, and the close is reported at once, so isClosed may still be false.
                if (frame instanceof CloseWebSocketFrame) {
                    open.set(false);
                    clean = true;
                    handshaker.close(channel, (CloseWebSocketFrame) frame.retain());
                    reportClose();
                } else if (frame instanceof PingWebSocketFrame) {
                    // The pong carries the ping's bytes; retained because the ping is released in
                    // finally while the pong still writes them.
                    channel.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
                } else if (!(frame instanceof PongWebSocketFrame)) {
                    data(frame);
                }
            } catch (Exception e) {
                LOG.warn("Web socket handler failed", e);
                closeWithReason(INTERNAL_ERROR, null);
            } finally {
                // Releases the reference receive was handed on every path; anything kept past this
                // call must hold its own.
                frame.release();
            }
        }

        /**
         * Each data frame goes to onFrame; onMessage gets the whole message once its last fragment is
         * in. The bytes are valid only during the call.
         */
        private void data(io.netty.handler.codec.http.websocketx.WebSocketFrame frame) throws Exception {
            handler.onFrame(new Frame<>(this, frame.content(), payload));
            if (!(frame instanceof ContinuationWebSocketFrame)) {
                // The text or binary type comes from a message's first frame, since continuation
                // frames don't carry one.
                pendingText = frame instanceof TextWebSocketFrame;
                // An unfragmented message is handed over straight from the frame's buffer, with no
                // pending buffer; its size is bounded by the frame limit given to the handshaker.
                if (frame.isFinalFragment()) {
                    handler.onMessage(new Message<>(this, pendingText, frame.content(), payload));
                    return;
                }
                pending = channel.alloc().compositeBuffer();
            } else if (pending == null) {
                return;
            }
            // Retained because the frame is released after receive returns; true moves the
            // composite's writer index so readableBytes counts the fragment.
            pending.addComponent(true, frame.content().retain());
            // The sum of all fragments is checked: with maxLength 65536, three 30000-byte
            // fragments reach 90000 on the third, and the connection closes with 1009.
            if (pending.readableBytes() > maxLength) {
                pending.release();
                pending = null;
                closeWithReason(MESSAGE_TOO_BIG, null);
            } else if (frame.isFinalFragment()) {
                // The composite is released even if onMessage throws, so the handler must not keep
                // the message bytes after the call.
                try {
                    handler.onMessage(new Message<>(this, pendingText, pending, payload));
                } finally {
                    pending.release();
                    pending = null;
                }
            }
        }

        /**
         * Once per connection: when the client's close frame arrives, or when the connection ends
         * without one, or after this side closed it.
         */
        private void reportClose() throws Exception {
            if (closeReported.compareAndSet(false, true)) {
                // closed tells whether the channel had closed by now: true from the close
                // listener, possibly false right after a client's close frame.
                handler.onClose(new Close<>(clean, !channel.isOpen(), payload));
            }
        }

        @Override
        public boolean isOpen() {
            // False as soon as a close starts from either side, even while the channel is still
            // open.
            return open.get() && channel.isOpen();
        }

        @Override
        public void close() {
            // 1000 is the protocol's normal-closure code.
            closeWithReason(1000, null);
        }

        @Override
        public void closeWithReason(int status, String reason) {
            // Only the first call sends a close frame; later calls, and calls after the client's
            // close frame, do nothing.
            if (open.compareAndSet(true, false)) {
                clean = true;
                handshaker.close(channel, new CloseWebSocketFrame(status, reason));
            }
        }

        @Override
        public void sendText(String text) {
            send(text);
        }

        @Override
        public void sendBinary(ByteBuf bytes) {
            sendBytes(bytes);
        }

        @Override
        public void send(String text) {
            // The text becomes one unfragmented frame, encoded as UTF-8.
            channel.writeAndFlush(new TextWebSocketFrame(text));
        }

        @Override
        public void sendBytes(ByteBuf bytes) {
            // The bytes go out as one binary frame, which takes over the caller's buffer.
            channel.writeAndFlush(new BinaryWebSocketFrame(bytes));
        }

        /**
         * The buffer must hold an encoded frame; it is written to the connection as it is.
         */
        @Override
        public void sendFrame(ByteBuf frame) {
            channel.writeAndFlush(frame);
        }

        @Override
        public Channel channel() {
            return channel;
        }
    }

    /**
     * Holds a message's bytes for one onMessage call: the frame's own content for an unfragmented
     * message, else the composite of fragments, which data releases after the call.
     */
    private static final class Message<T> implements WebSocketMessage<T> {
        private final WebSocketSession session;
        private final boolean text;
        private final ByteBuf bytes;
        private final T payload;

        Message(WebSocketSession session, boolean text, ByteBuf bytes, T payload) {
            this.session = session;
            this.text = text;
            this.bytes = bytes;
            this.payload = payload;
        }

        @Override
        public WebSocketSession getSession() {
            return session;
        }

        @Override
        public boolean isText() {
            return text;
        }

        @Override
        public ByteBuf getBytes() {
            return bytes;
        }

        @Override
        public String getText() {
            // Decodes as UTF-8 on each call without moving the reader index, whether or not the
            // message was sent as text.
            return bytes.toString(CharsetUtil.UTF_8);
        }

        @Override
        public T getPayload() {
            return payload;
        }
    }

    /**
     * Given to onFrame for every data frame, fragment or not, with only that frame's bytes.
     */
    private static final class Frame<T> implements WebSocketFrame<T> {
        private final WebSocketSession session;
        private final ByteBuf bytes;
        private final T payload;

        Frame(WebSocketSession session, ByteBuf bytes, T payload) {
            this.session = session;
            this.bytes = bytes;
            this.payload = payload;
        }

        @Override
        public WebSocketSession getSession() {
            return session;
        }

        @Override
        public ByteBuf getBytes() {
            return bytes;
        }

        @Override
        public T getPayload() {
            return payload;
        }
    }

    /**
     * clean is true once a close frame went either way; closed is whether the channel had closed
     * when the event was built.
     */
    private static final class Close<T> implements WebSocketClose<T> {
        private final boolean clean;
        private final boolean closed;
        private final T payload;

        Close(boolean clean, boolean closed, T payload) {
            this.clean = clean;
            this.closed = closed;
            this.payload = payload;
        }

        @Override
        public boolean isClean() {
            return clean;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public T getPayload() {
            return payload;
        }
    }
}
