package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class DefaultCharsetEvent implements Reportable {

    public final String defaultCharset;

    public DefaultCharsetEvent(String defaultCharset) {
        this.defaultCharset = defaultCharset;
    }

    @Override
    public String toString() {
        return "DefaultCharsetEvent{" + "defaultCharset=" + defaultCharset + "}";
    }
}
