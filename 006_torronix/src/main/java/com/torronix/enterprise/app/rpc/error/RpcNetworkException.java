/*
 * RPC exception for network failures, with a static test that classifies a throwable as transient.
 */
package com.torronix.enterprise.app.rpc.error;

import io.netty.channel.ChannelException;
import io.netty.handler.codec.CodecException;

import java.io.IOException;

import ratpack.http.client.HttpClientReadTimeoutException;

public final class RpcNetworkException extends RpcException {
    public RpcNetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Looks at t itself only, not its cause chain. An IOException wrapped in another exception
     * therefore counts as not transient.
     */
    public static boolean isTransient(Throwable t) {
        return t instanceof IOException || t instanceof HttpClientReadTimeoutException
            || t instanceof ChannelException || t instanceof CodecException;
    }
}
