package com.torronix.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reaches members of an object that its type does not make public: an adapter interface names
 * them, and each call is forwarded to the target's method of the same name and parameter count,
 * looked up through the class hierarchy.
 */
public final class Adapters {

    public interface Adapter<T> {
        T getTarget();
    }

    public static <T, A extends Adapter<T>> A create(T target, Class<A> adapterType) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.getName().equals("getTarget") && method.getParameterCount() == 0) {
                return target;
            }
            if (method.isDefault() && method.isAnnotationPresent(DefaultMethod.class)) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            Method targetMethod = findMethod(target.getClass(), method);
            try {
                return targetMethod.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return adapterType.cast(Proxy.newProxyInstance(adapterType.getClassLoader(), new Class<?>[]{adapterType}, handler));
    }

    private static Method findMethod(Class<?> type, Method adapterMethod) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method candidate : c.getDeclaredMethods()) {
                if (candidate.getName().equals(adapterMethod.getName()) && accepts(candidate, adapterMethod.getParameterTypes())) {
                    candidate.setAccessible(true);
                    return candidate;
                }
            }
        }
        throw new IllegalArgumentException("No method " + adapterMethod.getName() + " on " + type.getName());
    }

    private static boolean accepts(Method candidate, Class<?>[] argumentTypes) {
        Class<?>[] parameterTypes = candidate.getParameterTypes();
        if (parameterTypes.length != argumentTypes.length) {
            return false;
        }
        for (int i = 0; i < parameterTypes.length; i++) {
            if (!parameterTypes[i].isAssignableFrom(argumentTypes[i])) {
                return false;
            }
        }
        return true;
    }

    private Adapters() {
    }
}
