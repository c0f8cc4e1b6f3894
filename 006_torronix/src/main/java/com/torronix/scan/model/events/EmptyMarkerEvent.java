package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class EmptyMarkerEvent implements Reportable {

    public EmptyMarkerEvent() {
    }

    @Override
    public String toString() {
        return "EmptyMarkerEvent{" + "}";
    }
}
