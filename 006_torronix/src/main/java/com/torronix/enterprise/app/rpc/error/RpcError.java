/*
 * Represents an RPC error as a numeric code plus a message, and renders itself as a JSON HTTP
 * response. ErrorType maps each named kind to its code. create stores only the code, and getType
 * maps the code back by a linear search, returning null when no kind matches, as with a code read
 * from JSON that no ErrorType defines.
 */
package com.torronix.enterprise.app.rpc.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Iterables;
import com.google.common.reflect.TypeToken;
import com.torronix.obfuscation.KeepProperties;

import io.netty.handler.codec.http.HttpHeaderValues;

import java.util.Arrays;

import ratpack.api.Nullable;
import ratpack.handling.Context;
import ratpack.jackson.Jackson;
import ratpack.render.Renderable;
import ratpack.util.Types;

@KeepProperties
public final class RpcError implements Renderable {

    public static final TypeToken<RpcError> TYPE = Types.token(RpcError.class);

    public final int code;
    public final String message;

    @KeepProperties
    public enum ErrorType {
        INVALID_REQUEST(1),
        INVALID_SESSION(2),
        SERVER_ERROR(3),
        UNAUTHORIZED(4);

        public final int code;

        ErrorType(int code) {
            this.code = code;
        }
    }

    /**
     * Jackson builds instances through this constructor when reading an error; other code goes
     * through create.
     */
    @JsonCreator
    private RpcError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Nullable
    @JsonIgnore
    public ErrorType getType() {
        return Iterables.find(Arrays.asList(ErrorType.values()), i -> i.code == code, null);
    }

    public static RpcError create(ErrorType type, String mesage) {
        return new RpcError(type.code, mesage);
    }

    @Override
    public void render(Context ctx) throws Exception {
        // Code 3 maps to SERVER_ERROR and gives 500. Codes 1, 2 and 4, and any unknown code (null
        // type), give 400.
        int status = getType() == ErrorType.SERVER_ERROR ? 500 : 400;
        ctx.getResponse().status(status).contentType(HttpHeaderValues.APPLICATION_JSON);
        ctx.render(Jackson.json(this));
    }
}
