/*
 * Decides whether a request came over a loopback address, using the Netty channel's remote address
 * when a channel exists and otherwise resolving the request's remote host name.
 */
package com.torronix.ratpack.http.localhost;

import com.torronix.nullability.Nullable;

import io.netty.channel.Channel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import ratpack.handling.Context;

final class LocalAddresses {
    static boolean isLocalRequest(Context ctx) {
        InetAddress requestSocketAddress = resolveClientAddress(ctx);
        // A host name that fails to resolve gives null, which counts as not local.
        return requestSocketAddress != null && requestSocketAddress.isLoopbackAddress();
    }

    @Nullable
    private static InetAddress resolveClientAddress(Context ctx) {
        Channel channel = ctx.getDirectChannelAccess().getChannel();
        if (channel == null) {
            try {
                return InetAddress.getByName(ctx.getRequest().getRemoteAddress().getHost());
            } catch (UnknownHostException e) {
                return null;
            }
        } else {
            return ((InetSocketAddress) channel.remoteAddress()).getAddress();
        }
    }
}
