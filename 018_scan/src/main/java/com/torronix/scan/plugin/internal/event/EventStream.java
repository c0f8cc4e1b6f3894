package com.torronix.scan.plugin.internal.event;

import com.torronix.scan.plugin.internal.events.StreamSource;

import java.io.Closeable;
import java.io.InputStream;

public interface EventStream extends Closeable, StreamSource {

    /**
     * The number of bytes in this stream.
     *
     * @return the stream length
     */
    int size();

    /**
     * Opens the input stream of data.
     * The caller should close the stream when done.
     *
     * @return an open stream of data
     */
    InputStream openStream();

    /**
     * Declared without IOException, unlike Closeable.close, so callers need not catch it.
     */
    void close();

}
