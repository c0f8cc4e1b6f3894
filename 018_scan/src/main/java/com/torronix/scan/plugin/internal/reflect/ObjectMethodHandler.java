/*
 * Base for proxy invocation handlers: handleObjectMethod answers hashCode and toString from the
 * handler itself and equals by proxy identity, and throws NoSuchMethodException for anything else,
 * unwrapped through rethrow.
 */
package com.torronix.scan.plugin.internal.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class ObjectMethodHandler implements InvocationHandler {

    protected final Object handleObjectMethod(Object proxy, Method method, Object[] args) {
        try {
            // Proxies pass null, not an empty array, for no-argument methods, so args == null
            // identifies hashCode() and toString().
            if (method.getName().equals("hashCode") && args == null) {
                return hashCode();
            } else if (method.getName().equals("equals") && args != null && args.length == 1) {
                return proxy == args[0];
            } else if (method.getName().equals("toString") && args == null) {
                return toString();
            }
            throw new NoSuchMethodException("Unexpected method: " + method);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without wrapping it, bypassing checked exception rules.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
