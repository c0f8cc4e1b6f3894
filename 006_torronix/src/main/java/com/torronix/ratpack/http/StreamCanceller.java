/*
 * Keeps the set of open channels for tracked requests and closes them when the server stops. track
 * adds a channel and drops it again once the channel closes. onStop raises the shutting-down flag
 * and closes every channel still in the set.
 */
package com.torronix.ratpack.http;

import com.google.inject.Singleton;

import io.netty.channel.Channel;
import io.netty.util.concurrent.Future;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.handling.Context;
import ratpack.service.StopEvent;

import com.torronix.ratpack.shutdown.TrackedService;

@Singleton
public final class StreamCanceller implements TrackedService {

    private static final Logger LOG = LoggerFactory.getLogger(StreamCanceller.class);

    private final Set<Channel> activeChannels = ConcurrentHashMap.newKeySet();
    private final AtomicBoolean shuttingDown = new AtomicBoolean();

    public void track(Context ctx) {
        Channel channel = ctx.getDirectChannelAccess().getChannel();
        activeChannels.add(channel);

        // If shutdown already started, onStop may have missed this channel, so close it here
        if (shuttingDown.get() && activeChannels.remove(channel)) {
            channel.close();
        } else {
            // Removing on close keeps the set limited to live channels for requests that finish
            // normally.
            channel.closeFuture().addListener((Future<? super Void> future) -> {
                activeChannels.remove(channel);
            });
        }
    }

    @Override
    public void onStop(StopEvent event) {
        shuttingDown.set(true);
        if (LOG.isInfoEnabled()) {
             int size = activeChannels.size();
            if (size > 0) {
                LOG.info("Cancelling {} stream subscriptions due to shutdown", size);
            }
        }

        activeChannels.forEach(channel -> {
            // Only the caller whose remove succeeds closes the channel, so a channel seen by both
            // track and onStop during shutdown is closed once.
            if (activeChannels.remove(channel)) {
                channel.close();
            }
        });
    }
}
