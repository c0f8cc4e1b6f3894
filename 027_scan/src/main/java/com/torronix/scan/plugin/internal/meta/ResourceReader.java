/*
 * Reads the first line of a small UTF-8 classpath resource. Each failure along the way is turned
 * into an unchecked exception that names the resource path, except the size check, which names the
 * caller's description.
 */
package com.torronix.scan.plugin.internal.meta;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

public final class ResourceReader {

    /**
     * Returns null for an empty resource, since readLine returns null at end of stream, and the
     * line's terminator is never part of the result.
     */
    public static String read(ClassLoader classLoader, String path, String fileDesc) {
        URL resource = classLoader.getResource(path);
        if (resource == null) {
            throw new IllegalStateException(String.format("Did not find resource '%s' on classpath.", path));
        }
        URLConnection urlConnection;
        try {
            urlConnection = resource.openConnection();
        } catch (IOException e) {
            throw new RuntimeException(String.format("Could not open connection for resource '%s'.", path), e);
        }
        InputStream inputStream;
        try {
            inputStream = urlConnection.getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(String.format("Could not get input stream of connection for resource '%s'.", path), e);
        }
        // The 1KB cap is checked against the reported length before any reading, and that same
        // length sizes the buffer (at least one char when the length is unknown or zero).
        int length = urlConnection.getContentLength();
        // A reported length of exactly 1024 passes, while 1025 throws.
        if (length > 1024) {
            throw new IllegalStateException(String.format("'%s' is larger than 1KB.", fileDesc));
        }
        // BufferedReader rejects a buffer size below one, so passing a reported length of -1 or 0
        // directly would throw.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf8")), Math.max(length, 1))) {
            return reader.readLine();
        } catch (IOException e) {
            throw new RuntimeException(String.format("Error while reading input stream for resource '%s'.", path), e);
        }
    }

    private ResourceReader() {
    }
}
