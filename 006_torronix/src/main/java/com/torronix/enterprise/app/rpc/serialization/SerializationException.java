/*
 * Unchecked wrapper for any failure while RpcSerializer writes an object as JSON or Smile.
 */
package com.torronix.enterprise.app.rpc.serialization;

public final class SerializationException extends RuntimeException {
    public SerializationException(Throwable e) {
        super(e);
    }
}
