/*
 * Reactive Streams subscriber that writes each buffer it gets to one web socket session as a text
 * frame, closing the session normally when the stream completes and with 1011 when it fails. close
 * cancels the subscription or, when it comes before onSubscribe, makes onSubscribe cancel at once.
 */
package com.torronix.ratpack.websocket.internal;

import com.torronix.ratpack.websocket.WebSocketSession;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Sends each broadcast item to one connection as a text frame; the connection closes when the
 * broadcast ends, and closing this subscriber leaves the broadcast.
 */
public final class WebSocketSubscriber implements Subscriber<ByteBuf>, AutoCloseable {

    private static final int INTERNAL_ERROR = 1011;

    private final WebSocketSession session;
    private volatile Subscription subscription;
    /**
     * Lets a close that happens before onSubscribe still cancel the subscription once it arrives.
     */
    private volatile boolean closed;

    public WebSocketSubscriber(WebSocketSession session) {
        this.session = session;
    }

    @Override
    public void onSubscribe(Subscription subscription) {
        this.subscription = subscription;
        if (closed) {
            subscription.cancel();
        } else {
            // Unbounded demand: items are written as they come, without waiting for the socket.
            subscription.request(Long.MAX_VALUE);
        }
    }

    @Override
    public void onNext(ByteBuf bytes) {
        if (session.isOpen()) {
            // The frame takes over the buffer; when the session is no longer open the buffer is
            // released here instead, so every item is freed either way.
            session.channel().writeAndFlush(new TextWebSocketFrame(bytes));
        } else {
            bytes.release();
        }
    }

    @Override
    public void onError(Throwable t) {
        // Status 1011 marks a failure of this side; the error itself is not sent.
        session.closeWithReason(INTERNAL_ERROR, null);
    }

    @Override
    public void onComplete() {
        session.close();
    }

    @Override
    public void close() {
        closed = true;
        Subscription current = subscription;
        if (current != null) {
            current.cancel();
        }
    }
}
