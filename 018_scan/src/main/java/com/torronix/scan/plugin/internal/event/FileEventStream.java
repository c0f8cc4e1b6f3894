/*
 * Exposes a file as an event stream: its size is the file length, each openStream call opens a
 * fresh buffered reader on it, and closing deletes the file.
 */
package com.torronix.scan.plugin.internal.event;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

/**
 * An implementation of {@link EventStream} that reads events from a file on the file system.
 *
 */
public final class FileEventStream implements EventStream {

    private static final Logger LOG = Logging.getLogger(FileEventStream.class);

    private final File file;

    public FileEventStream(File file) {
        this.file = file;
    }

    @Override
    public int size() {
        // Each call reads the current length from the file system rather than caching it.
        return (int) file.length();
    }

    @Override
    public InputStream openStream() {
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            // The checked FileNotFoundException is rethrown as it is, without wrapping, even
            // though the method declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void close() {
        if (!file.delete()) {
            LOG.warn("Failed to delete event stream file: " + file.getAbsolutePath());
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
