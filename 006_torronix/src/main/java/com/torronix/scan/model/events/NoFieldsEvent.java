package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class NoFieldsEvent implements Reportable {

    public NoFieldsEvent() {
    }

    @Override
    public String toString() {
        return "NoFieldsEvent{" + "}";
    }
}
