package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class LinkEvent implements Reportable {

    public final String label;
    public final String url;

    public LinkEvent(String label, String url) {
        this.label = label;
        this.url = url;
    }

    @Override
    public String toString() {
        return "LinkEvent{" + "label=" + label + ", url=" + url + "}";
    }
}
