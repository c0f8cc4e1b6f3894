/*
 * Unchecked RPC exception whose one constructor takes a message and cause.
 */
package com.torronix.enterprise.app.rpc.error;

public final class RpcProtocolException extends RpcException {
    public RpcProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
