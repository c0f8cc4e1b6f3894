package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class Charset implements Reportable {

    public final String defaultCharset;

    public Charset(String defaultCharset) {
        this.defaultCharset = defaultCharset;
    }

    @Override
    public String toString() {
        return "Charset{" + "defaultCharset=" + defaultCharset + "}";
    }
}
