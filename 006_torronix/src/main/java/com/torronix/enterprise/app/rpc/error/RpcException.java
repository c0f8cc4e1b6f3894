/*
 * Abstract unchecked base for the RPC exceptions, built from a message with or without a cause.
 */
package com.torronix.enterprise.app.rpc.error;

public abstract class RpcException extends RuntimeException {
    public RpcException(String message) {
        super(message);
    }

    public RpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
