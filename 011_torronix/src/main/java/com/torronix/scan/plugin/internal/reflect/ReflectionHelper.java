package com.torronix.scan.plugin.internal.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Classes of the build tool that not every version has.
 */
public final class ReflectionHelper {

    /**
     * Null when the class loader cannot load the class.
     */
    public static Class<?> loadClassOrNull(String name, ClassLoader classLoader) {
        try {
            return Class.forName(name, false, classLoader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * The public method of the type with the name and parameter types, whose result is of the
     * return type; fails when the type has none.
     */
    public static MethodRef findMethod(Class<?> type, String name, Class<?> returnType, Class<?>[] parameterTypes) {
        try {
            Method method = type.getMethod(name, parameterTypes);
            if (!returnType.isAssignableFrom(method.getReturnType())) {
                throw new IllegalArgumentException("Method " + name + " of " + type.getName() + " does not return " + returnType.getName());
            }
            return new MethodRef(method);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static final class MethodRef {

        private final Method method;

        private MethodRef(Method method) {
            this.method = method;
        }

        public Object invoke(Object target, Object... arguments) {
            try {
                return method.invoke(target, arguments);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            }
        }
    }

    private ReflectionHelper() {
    }
}
