/*
 * Netty duplex handler that records a timestamped one-line description of each inbound and
 * outbound channel event it sees. It then passes the event on unchanged, so placing it in a
 * pipeline does not alter traffic. The records live in a concurrent deque trimmed to the most
 * recent hundred, and whoever holds getEvents reads them directly.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket.connection;

import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelDuplexHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelHandlerContext;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelPromise;

import java.time.Clock;
import java.time.Instant;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Keeps the last events of a connection's channel, so they can be logged when an error comes.
 */
class WebSocketEventLogger extends ChannelDuplexHandler {

    /**
     * Cap on kept events. Adding a 101st drops the oldest, so each record call leaves at most 100.
     */
    private static final int MAX_EVENTS = 100;

    /**
     * A concurrent deque, so callers of getEvents on other threads can iterate while the channel's
     * thread appends.
     */
    private final ConcurrentLinkedDeque<ChannelEvent> events = new ConcurrentLinkedDeque<>();
    private final Clock clock;

    WebSocketEventLogger(Clock clock) {
        this.clock = clock;
    }

    /**
     * The buffer itself: clearing it drops the events.
     */
    Collection<ChannelEvent> getEvents() {
        return events;
    }

    private void record(String description) {
        // Appends first, then trims from the head. The loop, rather than a single poll, restores
        // the bound even if other threads appended in the meantime.
        events.addLast(new ChannelEvent(clock.instant(), description));
        while (events.size() > MAX_EVENTS) {
            events.pollFirst();
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        record("channel active " + ctx.channel().remoteAddress());
        // Each override records first and then calls super, so the event still reaches the next
        // handler; without that call the pipeline would stop at this handler.
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        record("channel inactive");
        super.channelInactive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Only the message's simple class name is recorded, never its content.
        record("read " + msg.getClass().getSimpleName());
        super.channelRead(ctx, msg);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        record("event " + evt);
        super.userEventTriggered(ctx, evt);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        record("exception " + cause);
        super.exceptionCaught(ctx, cause);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        record("write " + msg.getClass().getSimpleName());
        super.write(ctx, msg, promise);
    }

    @Override
    public void close(ChannelHandlerContext ctx, ChannelPromise promise) throws Exception {
        record("close");
        super.close(ctx, promise);
    }

    /**
     * Immutable pair of when and what; the timestamp comes from the injected clock at the moment
     * of recording.
     */
    static final class ChannelEvent {
        private final Instant timestamp;
        private final String description;

        ChannelEvent(Instant timestamp, String description) {
            this.timestamp = timestamp;
            this.description = description;
        }

        Instant getTimestamp() {
            return timestamp;
        }

        String getDescription() {
            return description;
        }
    }
}
