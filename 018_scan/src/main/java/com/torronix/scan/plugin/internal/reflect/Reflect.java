/*
 * Reflective helpers for loading classes by name, reading declared fields through a typed
 * accessor, and building MethodInvoker instances for declared methods found on a class or its
 * superclasses. Each lookup makes the member accessible and checks its declared type against the
 * requested one with isAssignable; the throwing variants report failures as IllegalStateException,
 * while findClass and findMethodInvoker return null.
 */
package com.torronix.scan.plugin.internal.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class Reflect<T> {

    private final Field field;
    private final Class<T> type;

    private Reflect(Field field, Class<T> type) {
        this.field = field;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public final T get(Object instance) {
        Object value;
        try {
            value = field.get(instance);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Class.cast rejects boxed values for primitive types such as int.class, so a primitive
        // request falls back to an unchecked cast.
        return type.isPrimitive() ? (T) value : type.cast(value);
    }

    public static Class<?> findClass(String name, ClassLoader classLoader) {
        try {
            return classLoader.loadClass(name);
        } catch (ClassNotFoundException e) {
            // Absence yields null here; loadClass turns that into an error.
            return null;
        }
    }

    public static Class<?> loadClass(String name, ClassLoader classLoader) {
        Class<?> klass = findClass(name, classLoader);
        if (klass == null) {
            throw new IllegalStateException("Did not find required class: " + name);
        }
        return klass;
    }

    public static <T> T getFieldValue(Object instance, String fieldName, Class<T> fieldType) {
        // Only fields declared directly on the instance's runtime class are found; unlike methods,
        // superclasses are not searched.
        return fieldAccessor(instance.getClass(), fieldName, fieldType).get(instance);
    }

    public static <T> Reflect<T> fieldAccessor(Class<?> clazz, String fieldName, Class<T> fieldType) {
        Field field = findDeclaredField(clazz, fieldName);
        // The requested type must be a supertype of the field's type: asking CharSequence for a
        // String field passes, asking String for an Object field throws.
        if (!isAssignable(fieldType, field.getType())) {
            throw new IllegalStateException("Type of field " + field.toGenericString() + " is not compatible with " + fieldType);
        }
        return new Reflect<T>(field, fieldType);
    }

    private static Field findDeclaredField(Class<?> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Cannot find field '" + fieldName + "' on class " + clazz.getName());
        }
    }

    public static <T> T callMethod(Object instance, String methodName, Class<T> returnType) {
        // No parameter types are passed, so only a no-argument method matches.
        return methodInvoker(instance.getClass(), methodName, returnType).invoke(instance);
    }

    public static <T> MethodInvoker<T> methodInvoker(Class<?> clazz, String name, Class<T> returnType, Class<?>... paramTypes) {
        Method method = findDeclaredMethod(clazz, name, paramTypes);
        if (method == null) {
            throw new IllegalStateException("The method '" + clazz.getName() + "#" + name + "' was not found with param types: " + Arrays.deepToString(paramTypes));
        }
        if (!isAssignable(returnType, method.getReturnType())) {
            throw new IllegalStateException("Return type of " + method.toGenericString() + " is not compatible with " + returnType);
        }
        return new MethodInvoker<T>(method);
    }

    public static <T> MethodInvoker<T> findMethodInvoker(Class<?> clazz, String name, Class<T> returnType, Class<?>... paramTypes) {
        Method method = findDeclaredMethod(clazz, name, paramTypes);
        // Returns null, rather than throwing, when the method is absent or its return type does
        // not fit.
        return (method == null || !isAssignable(returnType, method.getReturnType()))
            ? null
            : new MethodInvoker<T>(method);
    }

    // Searches the class and its superclasses for a declared method.
    private static Method findDeclaredMethod(Class<?> clazz, String name, Class<?>... paramTypes) {
        Class<?> currentClass = clazz;
        while (true) {
            try {
                Method method = currentClass.getDeclaredMethod(name, paramTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // Walks up the hierarchy until getSuperclass returns null past Object, then gives
                // up with null.
                currentClass = currentClass.getSuperclass();
                if (currentClass == null) {
                    return null;
                }
            }
        }
    }

    private static <T, U> boolean isAssignable(Class<T> type, Class<U> candidate) {
        // Object.class accepts anything, including primitives:
        // Object.class.isAssignableFrom(int.class) is false, so without this shortcut an Object
        // request for an int field would fail.
        return type == Object.class || type.isAssignableFrom(candidate);
    }

}
