/*
 * Dispatches an event by fetching, through the Guice injector, the set of listeners bound for the
 * event's listener type, then running the event's invoke on each listener through OperationLoop.
 * Providers are cached per event class, but the set is fetched anew from its provider on every
 * dispatch.
 */
package com.torronix.ratpack.event;

import com.google.common.reflect.TypeParameter;
import com.google.common.reflect.TypeToken;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.torronix.ratpack.concurrency.CancellationToken;
import com.torronix.ratpack.concurrency.OperationLoop;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import ratpack.exec.Operation;
import ratpack.guice.internal.GuiceUtil;

@Singleton
final class EventDispatcherImpl implements EventDispatcher {

    private final Injector injector;
    /**
     * Keyed by concrete event class; each value provides that event's listener set and is stored
     * with wildcard types, then cast back in providerFor.
     */
    private final Map<Class<? extends Event<?>>, Provider<? extends Set<?>>> providers = new ConcurrentHashMap<>();

    @Inject
    public EventDispatcherImpl(Injector injector) {
        this.injector = injector;
    }

    @Override
    public <E extends Event<L>, L> Operation dispatch(CancellationToken cancellationToken, E event) {
        Set<L> listeners = listenersOf(event);
        return OperationLoop.run(cancellationToken, listeners, event::invoke);
    }

    private <E extends Event<L>, L> Set<L> listenersOf(E event) {
        return providerFor(event).get();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <E extends Event<L>, L> Provider<Set<L>> providerFor(E event) {
        Class<E> eventType = (Class<E>) event.getClass();
        Provider<Set<L>> castProviders;

        // A plain get serves classes already cached; computeIfAbsent runs only on a miss, so
        // concurrent first dispatches of one event class keep a single provider.
        Provider<? extends Set<?>> rawProviders = providers.get(eventType);
        if (rawProviders == null) {
            rawProviders = providers.computeIfAbsent(eventType, __ -> createProvider(eventType));
        }
        castProviders = (Provider<Set<L>>) (Provider) rawProviders;

        return castProviders;
    }

    private <E extends Event<L>, L> Provider<Set<L>> createProvider(Class<E> eventType) {
        Class<L> listenerType = Event.listenerTypeOf(eventType);
        // Key for a Set of the listener class, the same set type that Event.declare and
        // bindListener register through Multibinder.
        Key<Set<L>> key = Key.get(GuiceUtil.toTypeLiteral(listenerSetType(listenerType)));
        return injector.getProvider(key);
    }

    private static <L> TypeToken<Set<L>> listenerSetType(Class<L> listenerType) {
        return new TypeToken<Set<L>>() {
        }.where(new TypeParameter<L>() {
        }, listenerType);
    }

}
