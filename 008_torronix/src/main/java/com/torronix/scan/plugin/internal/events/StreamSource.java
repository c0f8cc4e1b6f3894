package com.torronix.scan.plugin.internal.events;

import java.io.IOException;
import java.io.InputStream;

/**
 * Something that can be read as a stream, each time from the start.
 */
public interface StreamSource {

    InputStream openStream() throws IOException;
}
