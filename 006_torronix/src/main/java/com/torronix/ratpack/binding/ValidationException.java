package com.torronix.ratpack.binding;

import io.netty.handler.codec.http.HttpResponseStatus;

import javax.validation.ConstraintViolationException;

import com.torronix.ratpack.validation.ValidationSupport;

import ratpack.exec.Promise;
import ratpack.func.Function;
import ratpack.handling.Context;
import ratpack.http.ClientErrorException;

/**
 * A 422 client error thrown by RequestBinder when request data cannot be parsed, converted or
 * validated.
 */
public final class ValidationException extends ClientErrorException {
    ValidationException(String message) {
        super(message);
    }

    ValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public int getClientErrorCode() {
        return HttpResponseStatus.UNPROCESSABLE_ENTITY.code();
    }

    /**
     * The returned function prepares a promise so constraint violations reach
     * ValidationSupport.validationFunction in their raw form.
     */
    public static <T> Function<Promise<T>, Promise<T>> mapValidationErrors(Context ctx) {
        return in -> in
            .onError(ValidationException.class, e -> {
                // Validation failures carry the ConstraintViolationException as cause, and
                // unwrapping it passes the raw violation on; other ValidationExceptions are
                // rethrown unchanged.
                if (e.getCause() instanceof ConstraintViolationException) {
                    throw (ConstraintViolationException) e.getCause();
                } else {
                    throw e;
                }
            })
            .apply(ValidationSupport.validationFunction(ctx));
    }
}
