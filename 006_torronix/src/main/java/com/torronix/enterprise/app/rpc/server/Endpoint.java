/*
 * Base for one RPC operation: the descriptor supplies its POST path, and the overridable hooks
 * decide whether a session token is required, which header carries it and whether a resolved
 * session may call it. bindEndpoints puts endpoint classes into a Guice set binding that an
 * EndpointChainAction later reads back.
 */
package com.torronix.enterprise.app.rpc.server;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;
import com.torronix.enterprise.app.rpc.RpcDescriptor;
import com.torronix.nullability.Nullable;

import ratpack.exec.Promise;
import ratpack.handling.Context;

/**
 * A remote procedure call endpoint
 */
public abstract class Endpoint<REQ, RES, SES> {

    public final RpcDescriptor<REQ, RES> descriptor;

    protected Endpoint(RpcDescriptor<REQ, RES> descriptor) {
        this.descriptor = descriptor;
    }

    public boolean requiresSession() {
        return true;
    }

    public String sessionTokenHeader() {
        return "X-Rpc-Session-Token";
    }

    public boolean isAuthorized(SES sessionToken) {
        return true;
    }

    public final String getPath() {
        return descriptor.path;
    }

    /**
     * sessionToken is null when requiresSession returns false.
     */
    public abstract Promise<RES> handle(Context ctx, REQ request, @Nullable SES sessionToken);

    @SafeVarargs
    public static <T extends Endpoint<?, ?, ?>> void bindEndpoints(Binder binder, Class<T> type, Class<? extends T>... endpoints) {
        Multibinder<T> multibinder = Multibinder.newSetBinder(binder, type);
        for (Class<? extends T> endpoint : endpoints) {
            multibinder.addBinding().to(endpoint);
        }
    }

}
