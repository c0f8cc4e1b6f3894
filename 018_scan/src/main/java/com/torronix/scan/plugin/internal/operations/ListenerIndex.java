/*
 * Finds the registered listeners whose details type accepts a given details object, and caches the
 * answer per concrete class of the details. The first lookup for a class scans every listener with
 * isInstance, so a listener declared for a supertype or interface also matches. Later lookups for
 * the same class return the cached list. This holds only while the listener list stays unchanged,
 * which ListenerRegistry ensures by rejecting additions after registerAll.
 */
package com.torronix.scan.plugin.internal.operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered listeners, with the matching ones cached per details type.
 */
final class ListenerIndex {

    final List<TypedListener<?, ?>> listeners;

    final Map<Class<?>, List<TypedListener<?, ?>>> cache;

    ListenerIndex(List<TypedListener<?, ?>> listeners) {
        this.listeners = listeners;
        this.cache = new ConcurrentHashMap<Class<?>, List<TypedListener<?, ?>>>();
    }

    List<TypedListener<?, ?>> listenersFor(Object details) {
        Class<?> detailsType = details.getClass();

        List<TypedListener<?, ?>> matchingListeners = cache.get(detailsType);

        if (matchingListeners == null) {
            matchingListeners = new ArrayList<TypedListener<?, ?>>(2);
            for (TypedListener<?, ?> listener : listeners) {
                if (listener.detailsType.isInstance(details)) {
                    matchingListeners.add(listener);
                }
            }

            // Types with no listeners share the immutable empty list instead of keeping an empty
            // ArrayList.
            if (matchingListeners.isEmpty()) {
                matchingListeners = Collections.emptyList();
            }

            cache.put(detailsType, matchingListeners);
        }

        return matchingListeners;
    }

}
