package com.torronix.scan.plugin.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds the multi-line messages of the plugin's user-facing exceptions.
 */
public final class Exceptions {

    public static String multilineMessage(String... lines) {
        return String.join(System.lineSeparator(), lines);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private Exceptions() {
    }
}
