/*
 * Reads the first line of a small UTF-8 classpath resource and turns each IOException into an
 * unchecked exception. The resource is found by the given class loader and opened through its URL
 * connection. Its reported length is checked before the line is read, and the reader is always
 * closed.
 */
package com.torronix.scan.plugin.internal.meta;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

final class ResourceTextReader {
    static String readResourceLine(ClassLoader classLoader, String filename, String name) {
        URL metaFile = classLoader.getResource(filename);
        if (metaFile == null) {
            throw new IllegalStateException("Did not find resource (" + filename + ") on classpath.");
        }

        URLConnection urcl;
        try {
            urcl = metaFile.openConnection();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        InputStream in;
        try {
            in = urcl.getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        int size = urcl.getContentLength();
        // The limit uses the reported byte length, so a 2000-byte resource is rejected before any
        // reading; name appears only in the message.
        if (size > 1024) {
            throw new IllegalStateException(name + " is larger than 1KB");
        }

        String line;

        BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("utf8")), size);
        try {
            line = reader.readLine();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                reader.close();
            } catch (IOException ignore) {
            }
        }

        // readLine drops the line terminator, and it returns null when the resource is empty.
        return line;
    }
}
