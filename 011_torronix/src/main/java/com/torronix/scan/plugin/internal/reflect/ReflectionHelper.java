package com.torronix.scan.plugin.internal.reflect;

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

    private ReflectionHelper() {
    }
}
