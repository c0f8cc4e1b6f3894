/*
 * Wraps a reflected Method, as built by Reflect.methodInvoker, and calls it with its result cast
 * to T. invoke turns the reflective checked exceptions into IllegalStateException, while
 * invokeUnchecked lets callers handle them.
 */
package com.torronix.scan.plugin.internal.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodInvoker<T> {

    private static final Object[] NO_ARGS = new Object[0];

    private final Method method;

    MethodInvoker(Method method) {
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public final T invoke(Object instance, Object... args) {
        try {
            return invokeUnchecked(instance, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public final T invokeUnchecked(Object instance, Object... args) throws IllegalAccessException, InvocationTargetException {
        // A null args array is replaced by an empty one; the cast to T is not checked here.
        return (T) method.invoke(instance, args == null ? NO_ARGS : args);
    }

}
