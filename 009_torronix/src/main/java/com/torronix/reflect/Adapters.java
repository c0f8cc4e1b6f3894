package com.torronix.reflect;

import com.torronix.proxy.DelegatingProxy;

/**
 * Reaches members of an object that its type does not make public: an adapter interface names
 * them, and each call goes to the target's method of the same name (see {@link DelegatingProxy}).
 */
public final class Adapters {

    public interface Adapter<T> extends DelegatingProxy.DelegateHolder<T> {
        default T getTarget() {
            return getDelegate();
        }
    }

    public static <T, A extends Adapter<T>> A create(T target, Class<A> adapterType) {
        return DelegatingProxy.delegatingProxy(target, adapterType);
    }

    private Adapters() {
    }
}
