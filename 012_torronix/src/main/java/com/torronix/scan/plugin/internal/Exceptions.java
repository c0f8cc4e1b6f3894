/*
 * Static helpers for joining message lines with the platform line separator, rethrowing failures,
 * and copying or reading streams.
 */
package com.torronix.scan.plugin.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Builds the multi-line messages of the plugin's user-facing exceptions.
 */
public final class Exceptions {

    public static String multilineMessage(String... lines) {
        return String.join(System.lineSeparator(), lines);
    }

    public static String joinLines(String... lines) {
        return multilineMessage(lines);
    }

    public static String join(Collection<String> parts, String separator) {
        return String.join(separator, parts);
    }

    /**
     * The failure itself when unchecked, else wrapped.
     */
    public static RuntimeException propagate(Throwable failure) {
        // Errors are thrown from inside the method, so it returns normally only for exceptions,
        // and a caller can write "throw propagate(e)".
        if (failure instanceof Error) {
            throw (Error) failure;
        }
        // A checked exception is wrapped in a RuntimeException with the original as its cause.
        return failure instanceof RuntimeException ? (RuntimeException) failure : new RuntimeException(failure);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read on a non-empty buffer blocks until at least one byte arrives or the stream ends, so
        // the loop ends at -1. Neither stream is closed here.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        // The try-with-resources closes the caller's stream even when copying throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private Exceptions() {
    }
}
