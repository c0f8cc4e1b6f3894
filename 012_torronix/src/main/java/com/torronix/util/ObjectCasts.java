package com.torronix.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reads an object through an interface it implements under another class loader: each call goes
 * to the object's public method of the same name and parameter types, and a result whose declared
 * type is an interface is read the same way.
 */
public final class ObjectCasts {

    public static <T> T adapt(Object target, Class<T> type) {
        if (target == null || type.isInstance(target)) {
            return type.cast(target);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Method targetMethod = target.getClass().getMethod(method.getName(), method.getParameterTypes());
            targetMethod.setAccessible(true);
            try {
                Object result = targetMethod.invoke(target, args);
                return method.getReturnType().isInterface() ? adapt(result, method.getReturnType()) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }

    private ObjectCasts() {
    }
}
