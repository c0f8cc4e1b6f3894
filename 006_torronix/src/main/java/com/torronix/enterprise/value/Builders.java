/*
 * Finds a value type's builder by naming convention and calls its static builder() reflectively.
 */
package com.torronix.enterprise.value;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Finds the builder of a value type: the static builder() of Immutable&lt;Name&gt; in its package.
 */
final class Builders {

    private Builders() {
    }

    @SuppressWarnings("unchecked")
    static <B> B builderOf(Class<?> type) {
        // For com.x.Point the class looked up is com.x.ImmutablePoint; getSimpleName drops any
        // enclosing class, so a nested type resolves to an Immutable class named after its own
        // simple name in the package.
        String implName = type.getPackageName() + ".Immutable" + type.getSimpleName();
        try {
            // getDeclaredMethod also finds a builder() that is not public, which is why
            // setAccessible follows. The class is loaded and initialized through the type's own
            // class loader.
            Method builder = Class.forName(implName, true, type.getClassLoader()).getDeclaredMethod("builder");
            builder.setAccessible(true);
            return (B) builder.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException(type.getName() + " has no builder in " + implName, e);
        } catch (InvocationTargetException e) {
            // An exception thrown by builder() surfaces as an IllegalStateException carrying the
            // original cause.
            throw new IllegalStateException(e.getCause());
        }
    }
}
