/*
 * Finds the event loop that owns the calling thread by cycling through the group's loops. It only
 * returns when called on one of those loop threads; otherwise it keeps cycling.
 */
package com.torronix.ratpack.concurrency;

import io.netty.channel.EventLoop;
import io.netty.channel.EventLoopGroup;

import ratpack.exec.ExecController;

public final class EventLoops {

    private EventLoops() {
    }

    public static EventLoop current() {
        EventLoopGroup eventLoopGroup = ExecController.require().getEventLoopGroup();
        EventLoop eventLoop = eventLoopGroup.next();
        while (!eventLoop.inEventLoop()) {
            eventLoop = eventLoopGroup.next();
        }
        return eventLoop;
    }
}
