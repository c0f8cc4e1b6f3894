package com.torronix.ratpack.event;

import com.google.inject.Binder;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.Multibinder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import ratpack.exec.Operation;

/**
 * Defines a type of event that listeners can be bound to.
 */
public abstract class Event<L> {

    /**
     * Execute the operation for a particular listener.
     */
    abstract public Operation invoke(L listener);

    /**
     * Declare a new event type.
     */
    static public <E extends Event<L>, L> void declare(Binder binder, Class<E> eventType) {
        // Declaring the set binding lets Set<L> be injected as an empty set even when no listener
        // is bound.
        Class<L> listenerType = Event.listenerTypeOf(eventType);
        Multibinder.newSetBinder(binder, listenerType);
    }

    /**
     * Bind a listener to an event.
     */
    static public <E extends Event<L>, L> LinkedBindingBuilder<L> bindListener(Binder binder, Class<E> eventType) {
        Class<L> listenerType = Event.listenerTypeOf(eventType);
        // Each call adds one more element to the same multibound set for L.
        return Multibinder.newSetBinder(binder, listenerType).addBinding();
    }

    /**
     * Bind a listener implementation to an event.
     *
     * <p>Convenience method to {@link #bindListener}.</p>
     */
    static public <E extends Event<L>, L> void bindTo(Binder binder, Class<E> eventType, Class<? extends L> listener) {
        bindListener(binder, eventType).to(listener);
    }

    /**
     * Bind a listener instance to an event.
     *
     * <p>Convenience method to {@link #bindListener}.</p>
     */
    static public <E extends Event<L>, L> void bindInstance(Binder binder, Class<E> eventType, L listener) {
        bindListener(binder, eventType).toInstance(listener);
    }

    /**
     * Static method to determine the event listener type <code>L</code> from an event
     * of type <code>E</code>.
     */
    @SuppressWarnings("unchecked")
    static <E extends Event<L>, L> Class<L> listenerTypeOfEvent(E event) {
        Class<E> eventType = (Class<E>) event.getClass();
        return listenerTypeOf(eventType);
    }

    /**
     * Static method to determine the event listener type <code>L</code> from an event
     * type <code>E</code>.
     */
    @SuppressWarnings("unchecked")
    static <E extends Event<L>, L> Class<L> listenerTypeOf(Class<E> eventType) {
        // Only the immediate superclass is inspected. A class extending another Event subclass
        // fails with "Did not find Event interface", so events must extend Event<SomeListener>
        // directly.
        Type superType = eventType.getGenericSuperclass();
        if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == Event.class) {
            ParameterizedType parameterizedSuperType = (ParameterizedType) superType;
            Type[] actualTypeArguments = parameterizedSuperType.getActualTypeArguments();
            Type baseTypeParameter = actualTypeArguments[0];
            // Rejects a type variable or a parameterized argument such as List<String>; L must be
            // a plain class.
            if (!(baseTypeParameter instanceof Class)) {
                throw new IllegalStateException("param is not class");
            }
            Class<L> cast = (Class<L>) baseTypeParameter;
            return cast;
        } else {
            throw new IllegalStateException("Did not find " + Event.class.getSimpleName() + " interface");
        }
    }

}
