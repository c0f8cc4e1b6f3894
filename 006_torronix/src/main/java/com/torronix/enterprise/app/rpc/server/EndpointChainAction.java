/*
 * Installs, under prefix(), every endpoint of type E found in the chain's registry, guarded by the
 * registry's V session validator, by delegating to EndpointInstaller.
 */
package com.torronix.enterprise.app.rpc.server;

import com.google.common.reflect.TypeToken;

import ratpack.func.Action;
import ratpack.handling.Chain;
import ratpack.registry.Registry;

public abstract class EndpointChainAction<S, E extends Endpoint<?, ?, S>, V extends SessionValidator<S>> implements Action<Chain> {
    /**
     * Built with getClass(), the token resolves E against the concrete subclass, so the subclass's
     * fixed type arguments select which bound endpoints and validator the registry returns.
     */
    private final TypeToken<E> endpointType = new TypeToken<E>(getClass()) {
    };

    private final TypeToken<V> validatorType = new TypeToken<V>(getClass()) {
    };

    public final void install(Chain chain) throws Exception {
        Registry registry = chain.getRegistry();
        EndpointInstaller installer = registry.get(EndpointInstaller.class);
        V sessionValidator = registry.get(validatorType);
        Iterable<? extends E> endpoints = registry.getAll(endpointType);
        installer.install(chain, prefix(), sessionValidator, endpoints);
    }

    protected abstract String prefix();

    @Override
    public void execute(Chain chain) throws Exception {
        install(chain);
    }
}
