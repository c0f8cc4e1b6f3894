package com.torronix.enterprise.model;

import com.google.common.reflect.TypeToken;
import com.torronix.enterprise.value.ValueObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

/**
 * Builds value objects through the builder of their implementation, the I of ValueObject&lt;V, I, B&gt;:
 * its static builder(), then build() on that builder.
 */
public final class Models {

    private Models() {
    }

    public static <V extends ValueObject<V, ?, B>, B> V build(Class<V> type, Consumer<? super B> spec) {
        B builder = invoke(implementationOf(type), null, "builder");
        spec.accept(builder);
        return type.cast(invoke(builder.getClass(), builder, "build"));
    }

    /**
     * A value with every attribute unset.
     */
    public static <V extends ValueObject<V, ?, ?>> V create(Class<V> type) {
        Object builder = invoke(implementationOf(type), null, "builder");
        return type.cast(invoke(builder.getClass(), builder, "build"));
    }

    /**
     * The implementation class that ValueObject's I names for the type.
     */
    public static Class<?> implementationOf(Class<?> type) {
        return TypeToken.of(type).resolveType(ValueObject.class.getTypeParameters()[1]).getRawType();
    }

    @SuppressWarnings("unchecked")
    private static <T> T invoke(Class<?> type, Object target, String name) {
        try {
            Method method = type.getMethod(name);
            method.setAccessible(true);
            return (T) method.invoke(target);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException(type.getName() + " has no public " + name + "()", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
