package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class EmptyStatusEvent implements Reportable {

    public EmptyStatusEvent() {
    }

    @Override
    public String toString() {
        return "EmptyStatusEvent{" + "}";
    }
}
