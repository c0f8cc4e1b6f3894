/*
 * Unchecked exception carrying an RpcError, with the error's message as its own. isInvalidSession
 * returns true only for this exception holding an INVALID_SESSION code; any other throwable, or an
 * unknown code, gives false.
 */
package com.torronix.enterprise.app.rpc.error;

public class RpcErrorException extends RpcException {
    public final RpcError error;

    public RpcErrorException(RpcError.ErrorType errorType, String message) {
        this(RpcError.create(errorType, message));
    }

    public RpcErrorException(RpcError error) {
        super(error.message);
        this.error = error;
    }

    public static boolean isInvalidSession(Throwable t) {
        return t instanceof RpcErrorException && ((RpcErrorException) t).error.getType() == RpcError.ErrorType.INVALID_SESSION;
    }
}
