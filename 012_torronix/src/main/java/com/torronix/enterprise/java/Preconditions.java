/*
 * Static guard methods that check arguments, state and collection contents, then either return the
 * checked value for inline use or throw. Variants that take a message accept a Callable that runs
 * only on failure. They pass it to buildException, which builds the requested exception type from
 * the rendered text and keeps any rendering failure as a suppressed exception. The collection
 * checks apply requireNonNull to each element, and the map check recurses into values that are
 * themselves maps.
 */
package com.torronix.enterprise.java;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Preconditions {

    /**
     * Asserts the given reference is null.
     * @param reference to check
     */
    public static void requireNull(Object reference) {
        // Throws IllegalArgumentException rather than IllegalStateException, and the message
        // embeds the reference's toString.
        if (reference != null) {
            throw new IllegalArgumentException(reference + " is not null!");
        }
    }

    /**
     * Returns the given reference, throwing a {@link NullPointerException} if it is null.
     *
     * @param reference to check
     * @param <T> type of the references
     * @return returns the reference itself
     */
    public static <T> T requireNonNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * The message Callable is invoked only when the reference is null, so an expensive message
     * costs nothing when the check passes.
     */
    public static <T> T requireNonNullWithMessage(T reference, Callable<?> errorMessage) {
        if (reference == null) {
            throw buildException(errorMessage, (Function<String, NullPointerException> & Serializable) NullPointerException::new);
        }
        return reference;
    }

    public static void checkState(boolean expression, Callable<?> errorMessage) {
        if (!expression) {
            throw buildException(errorMessage, (Function<String, IllegalStateException> & Serializable) IllegalStateException::new);
        }
    }

    public static void checkEquals(Object o1, Object o2) {
        if (!Objects.equals(o1, o2)) {
            throw new IllegalStateException(o1 + " != " + o2);
        }
    }

    public static void checkEqualsWithMessage(Object o1, Object o2, Callable<?> errorMessage) {
        if (!Objects.equals(o1, o2)) {
            // The message reads "o1 != o2 - <custom>". The wrapping Callable defers both the
            // concatenation and errorMessage.call() until failure, so a throw from errorMessage is
            // caught in buildException like any other rendering error.
            throw buildException((Callable<Object> & Serializable) () -> o1 + " != " + o2 + " - " + errorMessage.call(), (Function<String, IllegalStateException> & Serializable) IllegalStateException::new);
        }
    }

    public static void checkArgument(boolean expression, Callable<?> errorMessage) {
        if (!expression) {
            throw buildException(errorMessage, (Function<String, IllegalArgumentException> & Serializable) IllegalArgumentException::new);
        }
    }

    public static int checkNotNegative(int value, String name) {
        // Zero passes. For example, -1 with name "count" gives "count cannot be negative but was:
        // -1".
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }

    public static String checkNotEmpty(String value, String name) {
        // Both null and "" fail, while " " passes because only isEmpty is tested.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("'" + name + "' cannot be empty");
        }
        return value;
    }

    public static <T> List<T> checkNoNullElements(List<T> list) {
        // A null list is returned unchanged rather than rejected. The first null element in
        // iteration order throws a NullPointerException with no message.
        if (list != null) {
            list.forEach((Consumer<T> & Serializable) Preconditions::requireNonNull);
        }
        return list;
    }

    public static <T> Set<T> checkNoNullElements(Set<T> set) {
        if (set != null) {
            set.forEach((Consumer<T> & Serializable) Preconditions::requireNonNull);
        }
        return set;
    }

    public static <T> List<T> requireNoNullElementsDeep(List<T> list) {
        // Adds rejection of a null list to the element check; elements are checked one level only,
        // unlike the map variant.
        return requireNonNull(checkNoNullElements(list));
    }

    public static <T> Set<T> requireNoNullElementsDeep(Set<T> set) {
        return requireNonNull(checkNoNullElements(set));
    }

    public static <K, V> Map<K, V> requireNoNullEntriesDeep(Map<K, V> map) {
        return requireNonNull(checkNoNullEntriesDeep(map));
    }

    /**
     * Keys must be non-null at every level. A value that is itself a Map is walked recursively
     * instead of being checked, and any other value must be non-null. For example, {a -> {b ->
     * null}} throws on the inner null, while a null top-level map is returned as is.
     */
    public static <K, V> Map<K, V> checkNoNullEntriesDeep(Map<K, V> map) {
        if (map != null) {
            map.forEach((BiConsumer<K, V> & Serializable) (o, o1) -> {
                requireNonNull(o);
                if (o1 instanceof Map) {
                    checkNoNullEntriesDeep((Map<?, ?>) o1);
                } else {
                    requireNonNull(o1);
                }
            });
        }
        return map;
    }

    private static <T extends Throwable> T buildException(Callable<?> errorMessage, Function<String, T> exceptionConstructor) {
        // The fallback text means the exception still gets a message if errorMessage.call()
        // throws, and that throw is attached via addSuppressed. String.valueOf turns a null result
        // into "null".
        String s = "Error message could not be rendered (see suppressed exception).";
        Optional<Exception> t = Optional.empty();
        try {
            s = String.valueOf(errorMessage.call());
        } catch (Exception e) {
            t = Optional.of(e);
        }
        T resultException = exceptionConstructor.apply(s);
        t.ifPresent((Consumer<Exception> & Serializable) resultException::addSuppressed);
        return resultException;
    }
}
