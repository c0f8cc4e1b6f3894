package com.torronix.util.reflect;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

/**
 * Method handles that run an interface's default method body on a proxy instance.
 */
public final class DefaultMethodHandles {

    private DefaultMethodHandles() {
    }

    /**
     * A handle of the default method, bound to the proxy, so it takes the method's arguments only.
     */
    public static MethodHandle forProxy(Object proxy, Method method) {
        Class<?> declaringClass = method.getDeclaringClass();
        try {
            return MethodHandles.privateLookupIn(declaringClass, MethodHandles.lookup())
                .unreflectSpecial(method, declaringClass)
                .bindTo(proxy);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call default method " + method, e);
        }
    }
}
