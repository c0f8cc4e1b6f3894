/*
 * Describes one RPC endpoint whose concrete subclass fixes the request and response types. The
 * constructor captures those types as type tokens and classifies each as a raw message, an event
 * stream or neither. Callers read the has/isEmpty flags to choose how to handle a body, and use
 * the as... methods to view a request or response in its raw or stream form.
 */
package com.torronix.enterprise.app.rpc;

import com.google.common.reflect.TypeToken;
import com.torronix.enterprise.app.rpc.event.RawStream;
import com.torronix.enterprise.app.rpc.event.RpcEventStream;

import java.util.Optional;

import ratpack.util.Types;

public abstract class RpcDescriptor<REQ, RES> {

    public final String base;
    public final String path;
    public final String fullPath;

    public final TypeToken<REQ> requestType;

    private final boolean requestIsMessage;

    private final boolean requestIsStream;

    public final TypeToken<RES> responseType;

    private final boolean responseIsMessage;

    private final boolean responseIsStream;

    protected RpcDescriptor(String base, String path) {
        this.base = base;
        this.path = path;
        // Joins with one slash, so base "build" and path "get" give "build/get".
        this.fullPath = base + '/' + path;

        // The anonymous TypeToken resolves REQ against the runtime subclass, so a subclass must
        // bind REQ and RES to real types for the checks below to mean anything. Each flag is true
        // when the captured type is assignable to the RawStream or RpcEventStream type.
        this.requestType = new TypeToken<REQ>(getClass()) {};
        this.requestIsMessage = RawStream.RAW_STREAM_TYPE.isSupertypeOf(requestType);
        this.requestIsStream = RpcEventStream.TYPE.isSupertypeOf(requestType);

        this.responseType = new TypeToken<RES>(getClass()) {};
        this.responseIsMessage = RawStream.RAW_STREAM_TYPE.isSupertypeOf(responseType);
        this.responseIsStream = RpcEventStream.TYPE.isSupertypeOf(responseType);
    }

    /**
     * True only when neither the stream flag nor the message flag is set for the request type.
     */
    public boolean isEmptyRequest() {
        return !hasRequestStream() && !hasRequestMessage();
    }

    public boolean hasRequestMessage() {
        return requestIsMessage;
    }

    public boolean hasRequestStream() {
        return requestIsStream;
    }

    /**
     * The cast is unchecked. When the request type is not a raw stream, the result is empty
     * whatever the argument is.
     */
    public Optional<? extends RawStream<?>> asRequestMessage(REQ request) {
        return requestIsMessage ? Optional.of(Types.<RawStream<?>>cast(request)) : Optional.empty();
    }

    public Optional<TypeToken<RawStream<?>>> requestMessageType() {
        return requestIsMessage ? Optional.of(Types.<TypeToken<RawStream<?>>>cast(requestType)) : Optional.empty();
    }

    public boolean isEmptyResponse() {
        return !hasResponseStream() && !hasResponseMessage();
    }

    public boolean hasResponseMessage() {
        return responseIsMessage;
    }

    public boolean hasResponseStream() {
        return responseIsStream;
    }

    public Optional<? extends RawStream<?>> asResponseMessage(RES response) {
        return responseIsMessage ? Optional.of(Types.<RawStream<?>>cast(response)) : Optional.empty();
    }

    /**
     * Like asResponseMessage, but keyed on the stream flag. A response type can set both flags,
     * and then both views are present.
     */
    public Optional<? extends RpcEventStream<?>> asResponseStream(RES response) {
        return responseIsStream ? Optional.of(Types.<RpcEventStream<?>>cast(response)) : Optional.empty();
    }

    @Override
    public String toString() {
        // Gives the concrete subclass name, which makes each endpoint readable in logs and metrics
        // output.
        return getClass().getSimpleName();
    }
}
