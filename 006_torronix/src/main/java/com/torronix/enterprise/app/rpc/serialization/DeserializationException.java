/*
 * Unchecked wrapper for any failure while RpcSerializer parses JSON or Smile input.
 */
package com.torronix.enterprise.app.rpc.serialization;

public final class DeserializationException extends RuntimeException {
    public DeserializationException(Throwable e) {
        super(e);
    }
}
