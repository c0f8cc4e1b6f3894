/*
 * Reports a failed CSRF check as a 400 Bad Request client error; isNotCsrfFailure is a predicate
 * that tells any other throwable apart from it.
 */
package com.torronix.ratpack.binding;

import io.netty.handler.codec.http.HttpResponseStatus;

import ratpack.http.ClientErrorException;

public final class CsrfTokenException extends ClientErrorException {
    public CsrfTokenException() {
        super("CSRF token verification");
    }

    @Override
    public int getClientErrorCode() {
        return HttpResponseStatus.BAD_REQUEST.code();
    }

    public static boolean isNotCsrfFailure(Throwable e) {
        return !(e instanceof CsrfTokenException);
    }
}
