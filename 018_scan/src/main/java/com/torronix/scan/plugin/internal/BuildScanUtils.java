/*
 * Static helpers for joining strings, resolving canonical paths, copying streams into files, and
 * treating null lists and maps as empty. The only state is LINE_SEPARATOR, read once from the
 * line.separator system property when the class loads and used by the default joins.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.plugin.internal.events.StreamSource;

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
import java.util.List;
import java.util.Map;

import org.gradle.internal.classpath.Instrumented;

public final class BuildScanUtils {
    private static String LINE_SEPARATOR;

    public static boolean isNullOrEmpty(String msg) {
        return msg == null || msg.isEmpty();
    }

    public static String join(String... strings) {
        // The raw cast lets the array-backed list reach the Collection overload; no prefix is
        // added.
        return join((Collection) Arrays.asList(strings), null);
    }

    public static String join(Collection<String> lines) {
        return join(lines, null);
    }

    public static String join(Collection<String> lines, String prefix) {
        return join(lines, prefix, LINE_SEPARATOR);
    }

    public static String joinLines(Collection<String> lines, String lineSeparator) {
        return join(lines, null, lineSeparator);
    }

    /**
     * The prefix goes before every element and the separator only between elements, so [a, b] with
     * prefix "- " and separator "\n" gives "- a\n- b". One element yields prefix plus element, and
     * an empty collection yields "" without the prefix.
     */
    private static String join(Collection<String> strings, String prefix, String separator) {
        if (strings.isEmpty()) {
            return "";
        }
        if (strings.size() == 1) {
            return (prefix != null ? prefix : "") + strings.iterator().next();
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        for (String s : strings) {
            if (prefix != null) {
                out.append(prefix);
            }
            out.append(s);
            i++;
            if (i < strings.size()) {
                out.append(separator);
            }
        }
        return out.toString();
    }

    public static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new RuntimeException("Cannot get canonical path of file: " + file, e);
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, and closes neither stream. Any Throwable,
     * checked IOException included, is rethrown unchanged through sneakyThrow, so callers see it
     * without a throws clause.
     */
    public static void copy(InputStream input, OutputStream output) {
        try {
            byte[] buf = new byte[4096];
            for (int read = input.read(buf); read != -1; read = input.read(buf)) {
                output.write(buf, 0, read);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * An IOException while opening the source, creating the file or copying is swallowed: the
     * output is closed and the partly written file deleted. The caller sees no exception, and only
     * the missing file shows the failure. Other throwables propagate after the finally block
     * closes both streams.
     */
    public static void writeToFile(StreamSource source, File out) {
        InputStream input = null;
        BufferedOutputStream output = null;
        try {
            input = source.openStream();
            output = new BufferedOutputStream(new FileOutputStream(out));
            copy(input, output);
        } catch (IOException e) {
            closeQuietly(output);
            out.delete();
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    public static boolean isExistingFile(File file) {
        return file != null && file.exists();
    }

    public static <T> List<T> nullToEmpty(List<T> input) {
        return input == null ? Collections.<T>emptyList() : input;
    }

    public static <K, V> Map<K, V> nullToEmpty(Map<K, V> input) {
        return input == null ? Collections.<K, V>emptyMap() : input;
    }

    public static <T> boolean isEmpty(List<T> input) {
        return input == null || input.isEmpty();
    }

    public static <E> ArrayList<E> listOf(E... elements) {
        Preconditions.checkNotNull(elements);
        // The clamping expression always evaluates to 6; the list still grows past that when more
        // elements are passed.
        int initialCapacity = 6L > 2147483647L ? Integer.MAX_VALUE : 6L < -2147483648L ? Integer.MIN_VALUE : 6;
        ArrayList<E> list = new ArrayList<E>(initialCapacity);
        Collections.addAll(list, elements);
        return list;
    }

    /**
     * A null list is replaced by a new ArrayList; otherwise the given list itself is modified and
     * returned, so it must accept add.
     */
    public static <T> List<T> append(List<T> list, T stack) {
        List<T> result = list;
        if (result == null) {
            result = new ArrayList();
        }
        result.add(stack);
        return result;
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Read once through Gradle's Instrumented.systemProperty; every join overload except
        // joinLines uses it as the separator.
        LINE_SEPARATOR = Instrumented.systemProperty("line.separator", "com.torronix.scan.plugin.internal.j");
    }
}
