/*
 * Unchecked RPC exception whose one constructor takes a message and cause.
 */
package com.torronix.enterprise.app.rpc.error;

public final class RpcInternalException extends RpcException {
    public RpcInternalException(String message, Throwable cause) {
        super(message, cause);
    }
}
