/*
 * Static helpers shared by the plugin: collection conversions, string joining on the line
 * separator, stream copying, and null/empty normalisation. They also compare and hash lists of
 * byte arrays and rethrow checked exceptions as unchecked ones. The join overloads all funnel into
 * joinWith, and the error messages elsewhere in the plugin are built with join(String...).
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.Preconditions;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.function.Function;

import org.gradle.internal.classpath.Instrumented;

public final class PluginUtils {

    private PluginUtils() {
    }

    /**
     * Read once when the class loads and reused by every join overload that has no explicit
     * separator.
     */
    public static final String LINE_SEPARATOR = Instrumented.systemProperty("line.separator", "com.torronix.scan.plugin.internal.l");
    public static final String BUILD_PATH_SEPARATOR = ":";

    /**
     * An empty input returns the shared immutable empty list; any other input returns a new
     * mutable list of the same size and order.
     */
    public static <I, O> List<O> transform(Collection<? extends I> inputs, final Function<? super I, ? extends O> function) {
        if (inputs.isEmpty()) {
            return Collections.emptyList();
        } else {
            List<O> result = new ArrayList<>(inputs.size());
            inputs.forEach(input -> result.add(function.apply(input)));
            return result;
        }
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static String join(String... elements) {
        return join(Arrays.asList(elements));
    }

    public static String join(Collection<String> elements) {
        return join(elements, null);
    }

    /**
     * Joins elements using the system line separator
     */
    public static String join(Collection<String> elements, String prefix) {
        return joinWith(elements, prefix, LINE_SEPARATOR);
    }

    public static String joinWithSeparator(Collection<String> elements, String separator) {
        return joinWith(elements, null, separator);
    }

    /**
     * The prefix goes before every element, while the separator goes only between elements. For
     * example, elements [a, b] with prefix "- " and separator "," give "- a,- b". A single element
     * skips the builder, and an empty collection returns "" even when a prefix is given.
     */
    private static String joinWith(Collection<String> elements, String prefix, String separator) {
        if (elements.isEmpty()) {
            return "";
        } else if (elements.size() == 1) {
            return (prefix == null ? "" : prefix) + elements.iterator().next();
        } else {
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for (String element : elements) {
                if (prefix != null) {
                    builder.append(prefix);
                }
                builder.append(element);
                i++;
                if (i < elements.size()) {
                    builder.append(separator);
                }
            }
            return builder.toString();
        }
    }

    /**
     * Copies until read returns -1. Neither stream is flushed or closed here; copyToFile does
     * that.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n = in.read(buf);
        while (n != -1) {
            out.write(buf, 0, n);
            n = in.read(buf);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Closes the caller's input stream as well as the output file, even when the copy throws.
     * Close errors are swallowed so that they do not mask the original exception.
     */
    public static void copyToFile(InputStream in, File file) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            copy(in, out);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static <T> List<T> emptyIfNull(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    public static <T> List<T> nullIfEmpty(List<T> list) {
        return list.isEmpty() ? null : list;
    }

    public static <K, V> Map<K, V> nullIfEmpty(Map<K, V> map) {
        return map.isEmpty() ? null : map;
    }

    public static <K, V> Map<K, V> emptyIfNull(Map<K, V> map) {
        return map == null ? Collections.emptyMap() : map;
    }

    /**
     * A null or empty map gives an immutable empty list; any other map gives a new list in the
     * map's iteration order.
     */
    public static <K> List<K> keyList(@Nullable Map<K, ?> map) {
        return map == null || map.isEmpty() ? Collections.emptyList() : new ArrayList<>(map.keySet());
    }

    public static <V> List<V> valueList(@Nullable Map<?, V> map) {
        return map == null || map.isEmpty() ? Collections.emptyList() : new ArrayList<>(map.values());
    }

    public static <T> boolean isNullOrEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    public static <E> ArrayList<E> newArrayList(E... elements) {
        Preconditions.checkNotNull(elements);
        int capacity = capacityFor(elements.length);
        ArrayList<E> list = new ArrayList<>(capacity);
        Collections.addAll(list, elements);
        return list;
    }

    public static <T> List<T> append(List<T> list, T value) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(value);
        return list;
    }

    /**
     * Adds 5 plus ten percent on top of the element count. For example, 20 elements give 5 + 20 +
     * 2 = 27. The sum is computed in long and clamped so a huge array cannot overflow int.
     */
    private static int capacityFor(int arraySize) {
        Preconditions.checkNonnegative(arraySize, "arraySize");
        return saturatedCast(5L + (long) arraySize + (long) (arraySize / 10));
    }

    private static int saturatedCast(long value) {
        if (value > (long) Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return value < (long) Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) value;
        }
    }

    public static boolean isRootPath(String path) {
        return path.equals(":");
    }

    /**
     * Compares the arrays element by element by content rather than by reference. A null entry is
     * equal only to a null entry at the same index.
     */
    public static boolean bytesListEquals(List<byte[]> list1, List<byte[]> list2) {
        if (list1 == list2) {
            return true;
        }
        if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            byte[] list1Item = list1.get(i);
            byte[] list2Item = list2.get(i);
            if (!Arrays.equals(list1Item, list2Item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Follows the usual 31-based list hash but hashes each array's contents, so it stays
     * consistent with bytesListEquals.
     */
    public static int bytesListHash(List<byte[]> byteLists)  {
        int result = 1;
        for(byte[] el : byteLists) {
            final int elementHash = (el == null ? 0 : Arrays.hashCode(el));
            result = 31 * result + elementHash;
        }
        return result;
    }

    /**
     * Always throws and never returns. The RuntimeException return type lets callers write throw
     * propagate(e) so the compiler sees the branch end. Errors and runtime exceptions are rethrown
     * as they are, and checked ones are wrapped.
     */
    public static RuntimeException propagate(Throwable e) {
        if (e instanceof Error) {
            throw (Error)e;
        } else if (e instanceof RuntimeException) {
            throw (RuntimeException)e;
        } else {
            throw new RuntimeException(e);
        }
    }

    /**
     * putIfAbsent keeps the first index of a duplicate. For example, [a, b, a] maps a to 0 and b
     * to 1.
     */
    public static <T> Map<T, Integer> indexMap(List<T> items) {
        if (items.isEmpty()) {
            return Collections.emptyMap();
        }
        final ListIterator<T> itemsIterator = items.listIterator();
        Map<T, Integer> itemIndexes = new HashMap<>(items.size());
        while (itemsIterator.hasNext()) {
            final T item = itemsIterator.next();
            itemIndexes.putIfAbsent(item, itemsIterator.previousIndex());
        }
        return itemIndexes;
    }

}
