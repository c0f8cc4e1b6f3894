package com.torronix.scan.plugin.internal.dump;

import com.torronix.scan.plugin.internal.events.EventStream;

/**
 * Writes a build's captured events somewhere other than the server, at the end of the build.
 */
public interface BuildScanWriter {

    /**
     * A null stream means the events could not be gathered.
     */
    void write(long timestamp, EventStream stream);
}
