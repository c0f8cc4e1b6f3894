package com.torronix.scan.plugin.internal.events;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A build's captured events as one stream, with its SHA-512 checksum; it may be read more than
 * once until it is closed.
 */
public interface EventStream extends Closeable {

    int length();

    byte[] getChecksum();

    InputStream openStream() throws IOException;

    void copyTo(File dest) throws IOException;

    @Override
    void close();
}
